/*
 * Adapts the AuthDecryptorFactory contract to the file-based decryptor by forwarding each call to
 * the AuthFileDecryptor companion, which drives shared native library state. Callers are expected
 * to run init, then load, before create or the key, dim and range getters, because those check
 * that auth info is loaded.
 */
package com.cyvinia.decryptor.authfile

import com.cyvinia.decryptor.AuthDecryptor
import com.cyvinia.decryptor.AuthDecryptorFactory
import com.cyvinia.decryptor.AuthPath
import com.cyvinia.decryptor.authfile.impl.AuthFileDecryptor

object AuthFile : AuthDecryptorFactory<AuthFileConfig> {

    override fun init(
        appId: String,
        appKey: String,
        wsize: Int,
        packageName: String,
        platform: Int,
        deviceId: String?,
        block: AuthFileConfig.() -> Unit
    ) {
        AuthFileDecryptor.init(appId, appKey, wsize, packageName, platform, deviceId, block)
    }

    override fun rsaDecrypt(data: String): String = AuthFileDecryptor.rsaDecrypt(data)

    /**
     * The secret argument is not forwarded; only the path or the raw content reaches the loader.
     */
    override fun load(secret: String?, path: AuthPath?, content: ByteArray?): Int =
        AuthFileDecryptor.load(path, content)

    override fun create(wid: Int): AuthDecryptor = AuthFileDecryptor.create(wid)

    override fun getEnvironmentType(): Int = AuthFileDecryptor.getEnvironmentType()

    override fun getKeys(): Map<ByteArray, ByteArray> = AuthFileDecryptor.getKeys()

    override fun getDims(): List<ByteArray> = AuthFileDecryptor.getDims()

    override fun getAuthRanges(): List<String> = AuthFileDecryptor.getAuthRanges()

    override fun release() = AuthFileDecryptor.release()

}
