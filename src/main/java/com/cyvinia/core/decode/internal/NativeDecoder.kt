/*
 * Wraps a JNA-loaded native library whose per-scale buffers hold the input frame and the decode
 * outputs. A decode runs in a fixed sequence: writeGrayFrame copies the frame in, decode runs the
 * native decoder with a threshold, messageLength reports whether a message was found, and the read
 * methods copy the code, message block and optional details back out. Only CodeVersion.V1 is
 * handled, and V0 and V2 throw IllegalStateException. The companion owns the single library handle
 * and the global setup: dimension registration, key authentication and native init.
 */
package com.cyvinia.core.decode.internal

import android.util.Log
import com.sun.jna.Native
import com.cyvinia.core.common.Utils
import com.cyvinia.core.common.model.decode.CodeVersion
import com.cyvinia.core.common.model.decode.DecodeDetails
import com.cyvinia.core.decode.config.DecoderConfig
import kotlin.math.sqrt

internal class NativeDecoder(
    private val config: DecoderConfig,
    private val scale: Int
) {
    fun writeGrayFrame(grayBytes: ByteArray) {
        // # 1. check input
        require(grayBytes.size == grayFrameSize) { "Gray Matrix size[${sqrt(grayBytes.size.toDouble())} * ${sqrt(grayBytes.size.toDouble())}] error." }

        // # 2. write in
        val mat_src = getNativeLib().mat_src(scale)
        mat_src.write(0, grayBytes, 0, grayBytes.size)
    }

    fun decode(
        th: Byte = 0,
        codeVersion: CodeVersion = CodeVersion.V1
    ) {
        when (codeVersion) {
            CodeVersion.V0 -> throw IllegalStateException("V0 not yet support!")
            CodeVersion.V1 -> getNativeLib().dec(scale, th)
            CodeVersion.V2 -> throw IllegalStateException("V2 not yet support!")
        }
    }

    fun messageLength(codeVersion: CodeVersion): Int {
        return when (codeVersion) {
            CodeVersion.V0 -> throw IllegalStateException("V0 not yet support!")
            CodeVersion.V1 -> getNativeLib().len_msg(scale)
            CodeVersion.V2 -> throw IllegalStateException("V2 not yet support!")
        }
    }

    fun decodeResult(index: Int = 0, codeVersion: CodeVersion): Pair<String, ByteArray> {
        val messageBlockBytes = when (codeVersion) {
            CodeVersion.V0 -> throw IllegalStateException("V0 not yet support!")
            CodeVersion.V1 -> {
                Pair(readDecoCode(index), readMessageBlock(index))
            }
            CodeVersion.V2 -> throw IllegalStateException("V2 not yet support!")
        }
        return messageBlockBytes
    }

    fun readDecoCode(index: Int = 0): String {
        /**
         * block index in deco_msg.
         * cuz deco_msg has only one byte,
         * if any, index is 0.
         */
        val blockIndex = singleValue * index

        // read bytes of native block
        val oneByteMessage =
            getNativeLib().deco_msg(scale).getByteArray(blockIndex.toLong(), singleValue)

        val byteAsUInt =
            oneByteMessage.firstOrNull()?.toUByte()?.toUInt() ?: 0u

        // upper six bits of the byte
        val decoCode = byteAsUInt / 4u
        return decoCode.toString()
    }

    fun readMessageBlock(index: Int = 0): ByteArray {
        /**
         * [blockIndex] byte index of native block.
         *  [sliceBytes] Bytes pre block.
         */
        val blockIndex = blockSize * index

        val oneBlockMessageBytes =
            getNativeLib().byte_msg(scale).getByteArray((blockIndex).toLong(), sliceBytes)
        // native block bytes come in reversed order
        oneBlockMessageBytes.reverse()

        return oneBlockMessageBytes
    }

    fun readDetails(): DecodeDetails {
        // Two floats are read from the native float log, and only the second is used, as the
        // average cell size.
        val wElements = getNativeLib().flog(scale).getFloatArray(0, 2)

        val bitNumber = getNativeLib().len_msg(scale)

        val getYXP = getNativeLib().yx_msg(scale)

        val countG = getNativeLib().len_yx_msg(scale)

        // Coordinates are stored as pairs, hence two floats per counted cell.
        val outputYX = getYXP.getFloatArray(0, countG * 2).toList()


        val getLineP = getNativeLib().line_msg(scale)

        val getCountL = getNativeLib().len_line_msg(scale)

        // The line buffer is read as 24 floats per message bit. The separate line count is only
        // reported as axisLen.
        val outputLine = getLineP.getFloatArray(0, bitNumber * 12 * 2)


        val getIdxLineP = getNativeLib().idx_yx_msg(scale)

        // One index is read per message bit. Utils.dataToBlocks combines these with the line and
        // coordinate arrays.
        val outputIdxLine = getIdxLineP.getLongArray(0, bitNumber).toList()

        val blocks = Utils.dataToBlocks(bitNumber, outputLine, outputIdxLine, outputYX)

        return DecodeDetails(
            cellLen = countG,
            blocks = blocks,
            axisLen = getCountL,
            readBlockSize = bitNumber,
            cellAvgSize = wElements[1]
        )
    }

    fun dumpLog(): String {
        // Reads one value per name in ulogNames, nine in all. Devices listing a 64-bit ABI read
        // them as longs and others read them as ints, and each value is printed as unsigned.
        val logs = if (AbiSupport.isSupported64Bit) {
            val logLongs = getNativeLib().ulog(scale).getLongArray(0, ulogNames.size)
            logLongs.mapIndexed { i, v -> "${ulogNames[i]}: ${v.toULong()}" }
        } else {
            val logInts = getNativeLib().ulog(scale).getIntArray(0, ulogNames.size)
            logInts.mapIndexed { i, v -> "${ulogNames[i]}: ${v.toUInt()}" }
        }
        return logs.joinToString("\n")
    }

    companion object {
        // # Number square matrix on 480x480
        // # single value: 8 bit
        const val blockSize = 16 // 8*2
        const val singleValue = 1 // 8 / 8 = 1 byte
        const val sliceBytes = 16 // 128 / 8
        /**
         * writeGrayFrame requires exactly this many bytes, 230400.
         */
        const val grayFrameSize = 480 * 480 // input gray frame -> 480 * 480
        const val masterKeyLength = 16 // aka: byte[16]
        const val codeKeyLength = 64 // aka: byte[64]

        private val ulogNames = arrayOf(
            "build",
            "feature",
            "n",
            "th",
            "ngrid",
            "packet",
            "success",
            "trial",
            "roll"
        )

        private val nativeLib: NativeDecoderLibrary =
            Native.load("wecod", NativeDecoderLibrary::class.java)

        fun getNativeLib(): NativeDecoderLibrary = nativeLib

        fun resetNative() {
            // Initialises the native side with scale 0, whereas initialize passes a positive
            // scale.
            getNativeLib().init(0)
        }

        fun authenticate(
            codeKey: ByteArray,
            masterKey: ByteArray,
        ): Boolean {
            require(codeKey.size == codeKeyLength) { "CodeKey length error." }
            require(masterKey.size == masterKeyLength) { "MasterKey length error." }

            // authentication succeeds when the native auth count grows
            val auth1 = getNativeLib().len_aut()
            getNativeLib().byte_masterkey_aut().write(0, masterKey, 0, masterKey.size)
            getNativeLib().byte_codekey_aut().write(0, codeKey, 0, codeKey.size)
            getNativeLib().aut()
            val auth2 = getNativeLib().len_aut()
            val success = auth1 < auth2
            return success
        }

        fun initialize(
            authDataMap: Map<ByteArray, ByteArray>,
            dimList: List<ByteArray>,
            scale: Int,
        ) {
            require(scale > 0) { "init size must be > 0." }

            getNativeLib().dim_clear()
            dimList.forEach { dim ->
                if (dim.size == 4) {
                    getNativeLib().dim(
                        dim[0],
                        dim[1],
                        dim[2].toUByte().toInt(),
                        dim[3].toUByte().toInt(),
                    )
                }
            }

            // Every pair is tried, even after a failure. ByteArray keys use identity equality, so
            // two keys with the same contents remain separate entries.
            val authenticateStatus = authDataMap.map { (codeKey, masterKey) ->
                authenticate(codeKey, masterKey)
            }.filter { it }

            // An empty map also gives 0 successes and fails. A failure among several pairs throws
            // IllegalStateException, so native init only runs when every pair has authenticated.
            when (authenticateStatus.size) {
                0 -> {
                    Log.e(DecoderConfig.TAG, "Init: Auth fail!")
                    error("Init: Auth fail!")
                }
                authDataMap.size -> Unit // Auth all success!
                else -> {
                    Log.w(DecoderConfig.TAG, "Init: Auth partial success!")
                    error("Init: Auth partial success!")
                }
            }

            Log.d(DecoderConfig.TAG, "Init: Auth success!")
            // Runs after dimension registration and authentication.
            getNativeLib().init(scale)
        }
    }
}
