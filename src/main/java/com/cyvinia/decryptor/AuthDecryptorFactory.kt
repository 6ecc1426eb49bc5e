/*
 * Defines the operations a concrete decryptor backend provides; AuthDecryptor's companion forwards
 * to it, and T is the config type that init's block configures.
 */
package com.cyvinia.decryptor

interface AuthDecryptorFactory<T : AuthDecryptorConfig> {
    fun init(appId: String, appKey: String, wsize: Int, packageName: String, platform: Int, deviceId:String? = null, block: T.() -> Unit = {})
    fun load(secret: String? = null, path: AuthPath? = null, content: ByteArray? = null): Int
    fun getKeys(): Map<ByteArray, ByteArray>
    fun getDims(): List<ByteArray>
    fun rsaDecrypt(data: String): String
    fun create(wid: Int): AuthDecryptor
    fun release()
    fun getEnvironmentType(): Int
    fun getAuthRanges(): List<String>
}
