/*
 * Binds Kotlin calls to a native library loaded through JNA, passing inputs by writing bytes into
 * buffers the library hands out and reading results back from output pointers with their reported
 * lengths. Companion functions act on library-wide state: init writes credentials and verifies
 * them, decrypt loads auth content, and the getters parse delimited strings or fixed-size byte
 * blocks. Instances pass their wid to every per-instance native call, and most lookups write an
 * input, call the library and read the output only on a zero status.
 */
package com.cyvinia.decryptor.authfile.natives

import com.sun.jna.Native
import com.cyvinia.decryptor.model.ParamMap
import java.math.BigInteger

class NativeAuthFile(private val wid: Int) {


    companion object {
        /**
         * Loaded once when the companion is first used; if the library cannot be loaded, that
         * first use fails.
         */
        private val library = Native.load(
            "cyvinia_af",
            NativeLibrary::class.java
        )
        /**
         * Holds the last verify result from init, and -1 before any init.
         */
        private var authId = -1

        fun getAuthId() = authId

        fun getCodeRanges(): List<String> {
            val len = library.code_range_len()
            val ranges = library.code_range().getByteArray(0, len).decodeToString().split(",")
            // An odd count is required, e.g. 1,5,9,12 with a trailing comma splits into five parts
            // and yields 1-5 and 9-12, with the final unpaired part dropped.
            require((ranges.size % 2) == 1) {
                "read code range failed."
            }
            // Entries come in start/end pairs.
            return ranges.mapIndexedNotNull { index, _ ->
                if ((index % 2) == 0 && index + 1 < ranges.size)
                    "${ranges[index]}-${ranges[index + 1]}"
                else null
            }
        }

        fun getKeys(): Map<ByteArray, ByteArray> {
            val map = mutableMapOf<ByteArray, ByteArray>()
            val len = library.code_part_len()
            val keys = library.main_master_key().getByteArray(0, 80 * len)
            // Each 80-byte entry holds a 64-byte key followed by a 16-byte value.
            for (index in 0 until len) {
                val start = 80 * index
                val end = 80 * (index + 1)
                val range = keys.toList().subList(start, end)
                val k = range.subList(0, 64).toByteArray()
                val v = range.subList(64, 80).toByteArray()
                // ByteArray keys use identity equality, so entries are never merged and a lookup
                // needs the same array instance rather than equal contents.
                map[k] = v
            }
            return map
        }

        fun getDims(): List<ByteArray> {
            val bytes = mutableListOf<ByteArray>()
            val p = library.get_dim_info()
            val size = library.get_dim_info_size()
            val all =
                p.getByteArray(0, size)
            // Integer division drops trailing bytes, e.g. a size of 10 gives two 4-byte entries
            // and ignores the last 2.
            val len = size / 4
            for (index in 0 until len) {
                val start = 4 * index
                val end = 4 * (index + 1)
                val bs = all.toList().subList(start, end)
                bytes.add(bs.toByteArray())
            }
            return bytes
        }

        fun getAllParams(): List<ParamMap> {
            val param = library.all_param_ptr().getByteArray(0, library.all_param_len())
            // Entries are separated by semicolons and fields by commas; the first two fields go to
            // ParamMap directly and the rest form key,value pairs.
            val params = param.decodeToString().split(";")
            return params.mapNotNull { str ->
                val kvList = str.split(",")
                val s = kvList.size
                // Any entry with fewer than three fields, including an empty one from a trailing
                // semicolon, throws IllegalArgumentException.
                require(s > 2)
                val map = mutableMapOf<String, String>()
                // Pairs start at field 2, e.g. six fields give pairs (2,3) and (4,5), while five
                // fields give only (2,3) and the odd last field is ignored.
                for (index in 1 until (s / 2)) {
                    val i = index * 2
                    map[kvList[i]] = kvList[i + 1]
                }
                ParamMap(kvList[0], kvList[1], map)
            }
        }

        fun free() {
            val result = library.free_af()
            check(result == 0) {
                "free auth file failed."
            }
        }

        fun rsaDecrypt(data: String): String {
            val bytes = data.toByteArray()
            // The UTF-8 bytes of data go into an input buffer sized to them; a nonzero status then
            // throws IllegalStateException carrying that status.
            library.crypto_input(bytes.size).write(0, bytes, 0, bytes.size)
            val code = library.rsa_decrypt(1)
            check(code == 0) {
                "rsaDecrypt failed, code $code"
            }
            val p = library.crypto_output_ptr()
            val rd = p.getByteArray(0, library.crypto_output_len())
            return rd.decodeToString()
        }

        fun init(
            appId: String,
            appKey: String,
            wsize: Int,
            packageName: String,
            platform: Int,
            deviceId: String?
        ) {
            // Every buffer is written before verify runs; deviceId is written only when it is
            // non-null.
            val bytes = appKey.toByteArray()
            library.key_ptr(bytes.size).write(0, bytes, 0, bytes.size)
            val aid = appId.toByteArray()
            library.app_id_ptr(aid.size).write(0, aid, 0, aid.size)
            deviceId?.let {
                val did = it.toByteArray()
                library.device_ptr(did.size).write(0, did, 0, did.size)
            }
            val pkg = packageName.toByteArray()
            library.package_ptr(pkg.size).write(0, pkg, 0, pkg.size)
            val ver = library.verify(platform)
            // Only a status of 2 is treated as rejection; any other value is kept as authId, even
            // if init_af then fails.
            check(ver != 2) {
                "appId, appKey or packageName is not correct, please check."
            }
            authId = ver
            val init = library.init_af(wsize)
            check(init == 0) {
                "init auth file failed."
            }
        }

        internal fun decrypt(bs: ByteArray): Int {
            library.content_ptr(bs.size).write(0, bs, 0, bs.size)
            // The library's result is returned unchanged, and AuthFileDecryptor.load passes it
            // back to its caller.
            return library.decrypt()
        }

        internal fun isLoaded() = library.loaded()
    }

    fun findWd(code: String): BigInteger? {
        val bytes = code.toByteArray()
        library.code_ptr(wid, bytes.size).write(0, bytes, 0, bytes.size)
        val wd = library.get_wd_by_bs(wid)
        when {
            wd == 0 -> {
                val ptr = library.output_code_ptr(wid).getByteArray(0, library.code_len(wid))
                // BigInteger parses the output as a base-10 number, so non-numeric output throws
                // NumberFormatException.
                return BigInteger(ptr.decodeToString())
            }
            else -> {
                println("find wd by bs failed, code: $wd")
            }
        }
        return null
    }

    fun findBs(bs: ByteArray, index: String): String? {
        library.code_ptr(wid, bs.size).write(0, bs, 0, bs.size)
        val code = library.get_bs_by_wd(wid, index.toInt())
        when {
            code == 0 -> {
                val arr = library.output_code_ptr(wid).getByteArray(0, library.code_len(wid))
                return arr.decodeToString()
            }
            else -> {
                println("find bs by wd failed, code: $code")
            }
        }
        return null

    }

    fun getCodeId() = library.output_code_id(wid)

    fun getOutputBytes(): ByteArray? {
        val len = library.output_code_byte_len(wid)
        // A zero or negative length means there are no extra bytes and yields null.
        return if (len > 0)
            library.output_code_byte_ptr(wid).getByteArray(0, len)
        else
            null
    }


    fun getSegmentParam(bs: ByteArray, key: String, index: String): String? {
        library.code_ptr(wid, bs.size).write(0, bs, 0, bs.size)
        val key = key.toByteArray()
        library.param_key(wid, key.size).write(0, key, 0, key.size)
        val segment = library.segment_param_by_code_key(wid, index.toInt())
        when {
            segment != 0 -> {
                println("get param by code & key failed.")
            }
            segment == 0 -> {
                val arr = library.output_value_ptr(wid).getByteArray(0, library.output_value_len(wid))
                return arr.decodeToString()
            }
        }
        return null
    }

    fun getSegmentParams(bs: ByteArray, index: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        library.code_ptr(wid, bs.size).write(0, bs, 0, bs.size)
        // The native status is not checked here; the value buffer is read whatever it holds.
        library.segment_param_by_code(wid, index.toInt())
        val arr = library.output_value_ptr(wid).getByteArray(0, library.output_value_len(wid))
        // Pairs look like a:1&b:2, giving a=1 and b=2; empty pieces are skipped, and a piece with
        // a second colon throws IllegalArgumentException.
        arr.decodeToString().split("&").forEach { p ->
            if (p.isNotEmpty()) {
                val kv = p.split(":")
                require(kv.size == 2) {
                    "param format is not correct."
                }
                map[kv[0]] = kv[1]
            }
        }
        return map
    }

    /**
     * Writes key into this wid's key buffer; a nonzero status prints a message and returns null.
     */
    fun getGlobalParam(key: String): String? {
        val bytes = key.toByteArray()
        library.param_key(wid, bytes.size).write(0, bytes, 0, bytes.size)
        val code = library.global_param(wid)
        when {
            code != 0 -> {
                println("get global param failed.")
            }
            code == 0 -> {
                val ptr = library.output_value_ptr(wid).getByteArray(0, library.output_value_len(wid))
                return ptr.decodeToString()
            }
        }
        return null
    }

}
