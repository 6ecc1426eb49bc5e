/*
 * Turns a loaded auth file into code and parameter lookups through the native binding. The
 * companion holds process-wide steps: init validates credentials and configures the library, load
 * feeds it a file or byte array and returns the value later passed to create, and the getters read
 * library-wide data after checking it is loaded. Each instance wraps a NativeAuthFile bound to its
 * wid.
 */
package com.cyvinia.decryptor.authfile.impl

import com.cyvinia.decryptor.AuthDecryptor
import com.cyvinia.decryptor.AuthPath
import com.cyvinia.decryptor.authfile.AuthFileConfig
import com.cyvinia.decryptor.authfile.natives.NativeAuthFile
import com.cyvinia.decryptor.model.CodeInfo
import com.cyvinia.decryptor.model.Param
import com.cyvinia.decryptor.process.Parser
import java.io.File

class AuthFileDecryptor private constructor(private val wid: Int) :
    AuthDecryptor() {

    private val authFile = NativeAuthFile(wid)

    companion object {
        // Shared by all callers; each init call applies its block to this same instance, so
        // settings accumulate across calls.
        private val config = AuthFileConfig()

        @JvmStatic
        fun init(
            appId: String, appKey: String, wsize: Int,
            packageName: String, platform: Int,
            deviceId: String?,
            block: AuthFileConfig.() -> Unit
        ) {
            // The block runs before the checks below, so it still applies when init then throws
            // IllegalArgumentException; appId is not checked for blankness.
            config.apply(block)
            require(appKey.isNotBlank()) {
                "appKey can not be blank."
            }
            require(packageName.isNotBlank()) {
                "packageName can not be blank."
            }
            NativeAuthFile.init(appId, appKey, wsize, packageName, platform, deviceId)
        }

        fun rsaDecrypt(data: String) = NativeAuthFile.rsaDecrypt(data)

        @JvmStatic
        fun load(path: AuthPath? = null, bs: ByteArray? = null): Int {
            // At least one source is required; when both are given, a non-blank path wins and the
            // bytes are ignored.
            require((path != null && path.path.isNotBlank()) || (bs != null && bs.isNotEmpty())) {
                "File path and content can not both be null or blank."
            }

            val wid = when {
                path != null && path.path.isNotBlank() -> {
                    val paths = Parser.getFileStringBySuffix(path.path, "")
                    // More than one match throws IllegalStateException; no match makes load return
                    // -1 without calling the library.
                    check(paths.size <= 1) { "Multi auth file found, please check it!" }
                    paths.firstOrNull()?.let { p ->
                        val file = File(p)
                        check(file.exists()) {
                            "Auth file not exist, please check!"
                        }
                        NativeAuthFile.decrypt(file.readBytes())
                    } ?: -1
                }
                else -> {
                    require(bs != null && bs.isNotEmpty()) {
                        "Auth content can not be empty."
                    }
                    NativeAuthFile.decrypt(bs)
                }
            }
            return wid
        }

        @JvmStatic
        fun getKeys() = ensureLoaded(NativeAuthFile).getKeys()

        @JvmStatic
        fun getDims() = ensureLoaded(NativeAuthFile).getDims()

        @JvmStatic
        fun getEnvironmentType() = NativeAuthFile.getAuthId()

        @JvmStatic
        fun getAuthRanges() = ensureLoaded(NativeAuthFile).getCodeRanges()

        @JvmStatic
        fun create(wid: Int): AuthFileDecryptor {
            ensureLoaded(NativeAuthFile)
            return AuthFileDecryptor(wid)
        }

        @JvmStatic
        fun release() {
            NativeAuthFile.free()
        }

        // Returns the companion itself so callers can chain the native getter, and throws
        // IllegalStateException when the library reports nothing loaded.
        private fun ensureLoaded(auth: NativeAuthFile.Companion) = auth.apply {
            check(isLoaded()) {
                "Auth info has not been initialized, please load it first."
            }
        }

        // Makes sure auth info is loaded before the native handle is used.
        private fun prepareNative(nativeAuth: NativeAuthFile) =
            nativeAuth.also { ensureLoaded(NativeAuthFile) }
    }


    override fun getCodeInfoByWdCode(code: ByteArray, subCode: String): CodeInfo? {
        require(code.isNotEmpty()) {
            "Code can not be blank."
        }
        require(subCode.isNotEmpty()) {
            "subCode can not be blank."
        }
        // findBs parses subCode as an Int, so a non-numeric value throws NumberFormatException; a
        // failed or blank lookup returns null before any other native read.
        val bs = prepareNative(authFile).findBs(code, subCode)?.takeIf { it.isNotBlank() } ?: return null
        // Read right after findBs on the same wid; this id, not the subCode argument, is what the
        // returned CodeInfo carries as subCode.
        val id = authFile.getCodeId().toString()
        val params = authFile.getSegmentParams(code, subCode)
        val extension = authFile.getOutputBytes() ?: byteArrayOf()
        return CodeInfo(bs,
            rawData = extension,
            ext = params,
            subCode = id)
    }

    override fun getCodeInfoByBsCode(code: String, index: Int): CodeInfo {
        throw IllegalStateException("")
    }

    /**
     * Builds one Param per segment whose parameter map contains key, labelled startCode-endCode,
     * e.g. 100-200; segments without the key are dropped.
     */
    override fun getSegmentsParam(key: String): List<Param> =
        ensureLoaded(NativeAuthFile).getAllParams().mapNotNull { mapObj ->
            val index = "${mapObj.startCode}-${mapObj.endCode}"
            if (!mapObj.parameter.containsKey(key)) {
                null
            } else {
                Param(index, mapObj.parameter[key] ?: "")
            }
        }

    override fun getSegmentParamByCode(code: String, key: String, index: Int): String {
        throw IllegalStateException("")
    }

    override fun getGlobalParam(key: String): String? = prepareNative(authFile).getGlobalParam(key)

}
