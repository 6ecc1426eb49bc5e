/*
 * Turns a pair of gray frames into a decode result. It first picks one frame, then tries each
 * configured code version through a NativeDecoder until one yields a message. Frame choice uses a
 * counter in the companion, so every FrameDecoder instance shares it, and release resets it. The
 * companion also forwards library setup to NativeDecoder.initialize.
 */
package com.cyvinia.core.decode.internal

import android.util.Log
import com.cyvinia.core.common.model.decode.ByteMat
import com.cyvinia.core.common.model.decode.CodeVersion
import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.decode.config.DecoderConfig
import com.cyvinia.core.decode.model.InvMode
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource

internal class FrameDecoder(
    private val config: DecoderConfig,
    scale: Int,
) {
    private val nativeDecoder = NativeDecoder(config, scale)

    fun decodeMats(
        grayMats: Pair<ByteMat, ByteMat>,
        invMode: InvMode = InvMode.AUTO
    ): DecodeResult? {
        // # 1. ready image
        val (light, dark) = grayMats
        // With maxDarkFrameCount 6, calls that see counts 0 to 5 return light. The seventh call
        // sees 6, resets the count and returns dark. A value of 0 makes every call dark. The count
        // advances even when invMode is LIGHT or DARK.
        val im = if (frameCount >= CyviniaDecoder.config.weco.maxDarkFrameCount) {
            frameCount = 0
            dark
        } else {
            frameCount++
            light
        }

        //# 2. decode
        for (codeVersion in config.decodeVersions) {
            val result = when (invMode) {
                InvMode.UNSPECIFIED, InvMode.AUTO -> decodeBytes(im.m, codeVersion)
                InvMode.LIGHT -> decodeBytes(light.m, codeVersion)
                InvMode.DARK -> decodeBytes(dark.m, codeVersion)
            }
            // The first version with a non-null result wins, and later versions are not tried.
            result?.let { return it }
        }
        return null
    }

    @OptIn(ExperimentalTime::class)
    fun decodeBytes(
        grayBytes: ByteArray,
        codeVersion: CodeVersion = CodeVersion.V1
    ): DecodeResult? {
        // # 1. ready image
        val t0 = TimeSource.Monotonic.markNow()
        // Throws IllegalArgumentException unless the array holds exactly 480*480 bytes.
        nativeDecoder.writeGrayFrame(grayBytes)

        // # 2. decode
        nativeDecoder.decode(config.weco.th, codeVersion)
        // The measured time covers both the frame write and the native decode.
        val dt0 = t0.elapsedNow()
        if (CyviniaDecoder.config.debugEnable) Log.d(DecoderConfig.TAG, "Decode - decode: $dt0")

        // # 3. result
        return if (nativeDecoder.messageLength(codeVersion) > 0) {
            // Only the first result slot, index 0, is read.
            val decoCodeAndMessageBlock = nativeDecoder.decodeResult(0, codeVersion)
            val details = when {
                // Details come from the same native decode as the code and message block.
                config.detailsEnable -> nativeDecoder.readDetails()
                else -> null
            }

            val decoCode = decoCodeAndMessageBlock.first
            val messageBlock = decoCodeAndMessageBlock.second

            return DecodeResult(
                subCode = decoCode,
                codeByte = messageBlock,
                decodeDetails = details
            )
        } else {
            null
        }
    }

    companion object {
        @Volatile
        private var frameCount: Int = 0

        /** Resets the frame cycle and the native decoder's slots. */
        internal fun release() {
            frameCount = 0
            NativeDecoder.resetNative()
        }

        internal fun initDecoder(
            authDataMap: Map<ByteArray, ByteArray>,
            dimList: List<ByteArray>,
            scale: Int,
        ) {
            NativeDecoder.initialize(
                authDataMap = authDataMap,
                dimList = dimList,
                scale = scale
            )
        }
    }
}
