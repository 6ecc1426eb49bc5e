/*
 * Decodes codes from camera frames or bitmaps. The public static entry points turn the input into
 * a bitmap, borrow an instance from DecoderPool and run decodeRegion. decodeRegion crops and
 * scales the region, converts it to a pair of gray matrices, decodes them with FrameDecoder and
 * resolves the raw code bytes through AuthDecryptor. Decoding yields null until loadAuthByPath or
 * loadAuthByContent succeeds and FrameDecoder has been initialised with the auth keys. The config,
 * scale index, instance counter and auth flag live in the companion and are shared by every
 * instance; release resets them and drains the pool.
 */
package com.cyvinia.core.decode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import androidx.camera.core.ImageProxy
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.core.common.model.decode.ByteMat
import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.decode.config.DecoderConfig
import com.cyvinia.core.decode.internal.DecoderPool
import com.cyvinia.core.decode.internal.FrameDecoder
import com.cyvinia.core.decode.internal.image.cropAndScaleBitmap
import com.cyvinia.core.decode.internal.image.toGrayMat
import com.cyvinia.core.decode.model.InvMode
import com.cyvinia.core.decode.utils.AuthFailException
import com.cyvinia.decryptor.AuthDecryptor
import com.cyvinia.decryptor.AuthPath
import com.cyvinia.decryptor.authfile.AuthFile
import kotlin.time.measureTimedValue
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.update

/**
 * The constructor is private, so instances are built through creator(), and each one takes an
 * index from the shared wecoCount.
 */
class CyviniaDecoder private constructor() {

    /**
     * Both fields read wecoCount before the init block increments it, so the first instance gets
     * index 0, the next 1, and so on; after release resets the counter, numbering starts at 0
     * again.
     */
    private val frameDecoder = FrameDecoder(decoderConfig, wecoCount.value)
    private val decryptor = AuthDecryptor.creator(AuthFile, wecoCount.value)

    init {
        // Runs after the property initialisers above; moving it earlier would shift every index by
        // one.
        wecoCount.update { it + 1 }
    }

    internal fun decodeRegion(
        image: Bitmap,
        cropRect: Rect,
        invMode: InvMode = InvMode.AUTO,
        flip: Boolean? = false
    ): DecodeResult? {
        if (decoderConfig.debugEnable) {
            Log.d(
                "CyviniaDecoder",
                "Input Image: ${image.width} * ${image.height}, " +
                        "CropRect: [left: ${cropRect.left}, top:${cropRect.top}" +
                        " - width: ${cropRect.width()} * height: ${cropRect.height()}]"
            )
        }
        // Each call advances the shared scale index, so consecutive frames are tried at successive
        // scales from the configured sequence.
        val ratio = takeNextScale()
        val handledBitmap = measureTimedValue {
            image.cropAndScaleBitmap(cropRect, ratio, decoderConfig.matrix, flip)
        }
        // The second matrix of the pair is the one later attached to results as inputMat.
        val grayPair = measureTimedValue { handledBitmap.value.toGrayMat(ratio) }

        if (decoderConfig.debugEnable) {
            Log.d(
                "CyviniaDecoder",
                "handledBitmap[${handledBitmap.duration}]:" +
                        " ${handledBitmap.value.width} - ${handledBitmap.value.height}"
            )
            Log.d("CyviniaDecoder", "To Gray: ${grayPair.duration}")
        }

        return decodeGray(invMode, grayPair.value)
    }

    // 按配置的缩放序列轮流取缩放比例，越界时回到开头
    private fun takeNextScale() = decoderConfig.weco.scaleSequence.toList().let { list ->
        val index = scaleIndex.value.let {
            // Example with sequence [1.0, 0.5]: index 0 gives 1.0 and stores 1, then 0.5 and
            // stores 2, then 2 > lastIndex 1 resets to 0 and gives 1.0 again.
            if (it > list.lastIndex) 0 else it
        }.also { scaleIndex.value = it + 1 }
        // An empty sequence has lastIndex -1, so index 0 misses and the scale falls back to 1f.
        list.getOrNull(index) ?: 1f
    }

    private fun decodeGray(
        invMode: InvMode,
        grayMats: Pair<ByteMat, ByteMat>
    ): DecodeResult? = decoderConfig.also { it.detailsEnable = invMode == InvMode.UNSPECIFIED }
        .let {
            // detailsEnable was just set on the shared config, true only for InvMode.UNSPECIFIED,
            // and attachAuthInfo reads it to decide whether to keep the gray matrix.
            measureTimedValue {
                // A null from decodeMats skips auth lookup entirely and the call returns null.
                frameDecoder.decodeMats(grayMats, invMode)?.attachAuthInfo(grayMats.second)
            }
        }
        .let { result ->
            if (decoderConfig.debugEnable) Log.i(
                "CyviniaDecoder",
                "Decode result[${result.duration}]: ${result.value?.subCode}-${result.value?.code}"
            )
            // With the gray debug image enabled, a failed decode still returns an empty
            // DecodeResult carrying the gray matrix.
            if (decoderConfig.debugEnable && decoderConfig.debugImage.gray) {
                (result.value ?: DecodeResult()).also { it.inputMat = grayMats.second }
            } else {
                result.value
            }
        }

    // 通过鉴权解密码值；检测模式下无法解密时返回掩码结果
    private fun DecodeResult.attachAuthInfo(
        grayMat: ByteMat
    ) = codeByte?.let { byte ->
        runCatching { decryptor.getCodeInfoByWdCode(byte, subCode) }
            .onFailure { Log.e("CyviniaDecoder", "Auth error", it) }
            .getOrNull()
            .let { info ->
                (info?.code ?: "******".takeIf { decoderConfig.weco.detectMode })?.let { code ->
                    DecodeResult(
                        code = code,
                        subCode = info?.subCode ?: "",
                        decodeDetails = decodeDetails,
                        inputMat = grayMat.takeIf { decoderConfig.detailsEnable },
                        ext = info?.ext ?: emptyMap(),
                        rawData = info?.rawData
                    )
                }
            }
    }

    /**
     * Per-instance cleanup does nothing; shared resources are freed by the companion release.
     */
    internal fun release() {}

    companion object {

        /**
         * Gates decodeByBitmap; it becomes true only when loadAuthFile finishes
         * FrameDecoder.initDecoder without throwing.
         */
        private val authLoaded = atomic(false)
        private var contextSupplier: (() -> Context)? = null
        private val initialized = atomic(false)
        /**
         * Shared across all instances, so the scale rotation continues from wherever the last
         * decoder left it.
         */
        private val scaleIndex = atomic(0)
        internal val wecoCount = atomic(0)
        /**
         * Passed to AuthDecryptor.init; it stays empty unless assigned before init is called.
         */
        internal var packageName = ""
        /**
         * The single config object read and mutated by every instance.
         */
        private val decoderConfig = DecoderConfig()

        @InternalCyviniaAPI
        val config: DecoderConfig get() = decoderConfig

        @InternalCyviniaAPI
        fun config(block: DecoderConfig.() -> Unit) = decoderConfig.block()

        /**
         * A nonzero load code makes requireAuthSuccess throw AuthFailException, so loadAuthFile is
         * skipped and the exception reaches the caller; otherwise the call returns the auth flag.
         */
        @JvmStatic
        fun loadAuthByPath(path: String) = authLoaded
            .apply {
                requireAuthSuccess {
                    AuthDecryptor.load(
                        decryptorType = AuthFile,
                        path = AuthPath(path),
                    )
                }

                loadAuthFile()
            }.value

        /**
         * Same flow as loadAuthByPath, but the auth file comes from the string's bytes.
         */
        @JvmStatic
        fun loadAuthByContent(content: String) = authLoaded
            .apply {
                requireAuthSuccess {
                    AuthDecryptor.load(
                        decryptorType = AuthFile,
                        content = content.toByteArray(),
                    )
                }

                loadAuthFile()
            }.value

        /**
         * 返回当前鉴权文件的环境类型
         */
        @JvmStatic
        fun getEnvironmentType() = AuthDecryptor.getEnvironmentType(AuthFile)

        /**
         * A failure is only logged, not rethrown, so callers cannot tell from the return value
         * whether init succeeded.
         */
        @JvmStatic
        fun init(appId: String, appKey: String, platform: Int, deviceId: String? = null) {
            runCatching {
                AuthDecryptor.init(
                    decryptorType = AuthFile,
                    appId = appId,
                    appKey = appKey,
                    wsize = DecoderPool.maxPoolSize,
                    packageName = packageName,
                    platform = platform,
                    deviceId = deviceId
                )
            }.onFailure {
                Log.e("CyviniaDecoder", "The key or packageName is not correct, please check.")
            }
        }

        @JvmStatic
        fun rsaDecrypt(data: String) = runCatching { AuthDecryptor.rsaDecrypt(AuthFile, data) }
            .onFailure {
                Log.e("CyviniaDecoder", "rsaDecrypt failed, please check. ${it.message}")
            }.getOrElse { "" }

        /**
         * 释放所有解码器全局资源
         */
        @JvmStatic
        fun release() {
            // Clearing authLoaded makes decodeByBitmap return null at once, so a new auth load is
            // required before decoding resumes.
            wecoCount.update { 0 }
            authLoaded.update { false }
            DecoderPool.drainPool()
            AuthDecryptor.release(AuthFile)
            FrameDecoder.release()
        }

        @JvmStatic
        internal fun creator() = CyviniaDecoder()

        // 单帧解码
        @JvmStatic
        fun decode(image: ImageProxy) = decode(image, InvMode.AUTO, false)

        @JvmStatic
        fun decode(image: ImageProxy, invMode: InvMode) = decode(image, invMode, false)

        @JvmStatic
        fun decode(
            image: ImageProxy,
            invMode: InvMode,
            flip: Boolean?,
        ): DecodeResult? {
            // The proxy's cropRect is applied to the converted bitmap, so only that region is
            // decoded.
            image.toBitmap().apply {
                return decodeByBitmap(this, image.cropRect, invMode, flip)
            }
        }

        /**
         * The crop rectangle covers the whole bitmap.
         */
        @JvmStatic
        fun decodeByBitmap(image: Bitmap) =
            decodeByBitmap(
                image = image,
                cropRect = Rect(0, 0, image.width, image.height),
                invMode = InvMode.AUTO,
                flip = false
            )

        @JvmStatic
        fun decodeByBitmap(image: Bitmap, cropRect: Rect) =
            decodeByBitmap(
                image = image,
                cropRect = cropRect,
                invMode = InvMode.AUTO,
                flip = false
            )

        @JvmStatic
        fun decodeByBitmap(
            image: Bitmap,
            cropRect: Rect,
            invMode: InvMode
        ) = decodeByBitmap(
            image = image,
            cropRect = cropRect,
            invMode = invMode,
            flip = false
        )

        /**
         * The decoder is recycled after every attempt, including when obtainDecoder returned null
         * or decodeRegion threw; in both of those cases the result is null.
         */
        @JvmStatic
        fun decodeByBitmap(
            image: Bitmap,
            cropRect: Rect,
            invMode: InvMode,
            flip: Boolean?
        ): DecodeResult? = if (!authLoaded.value) null else DecoderPool.obtainDecoder()
            .let { decoder ->
                runCatching { decoder?.decodeRegion(image, cropRect, invMode, flip) }
                    .onFailure { Log.e("CyviniaDecoder", "Decode error", it) }
                    .getOrNull()
                    .also { DecoderPool.recycleDecoder(decoder) }
            }

        internal fun setContextSupplier(supplier: () -> Context) {
            contextSupplier = supplier
        }

        /**
         * 加载鉴权文件或初始化检测器
         */
        private fun loadAuthFile() {
            // Keys and dims come from whichever auth file the last load call installed.
            val keys = AuthDecryptor.getKeys(AuthFile)
            val dims = AuthDecryptor.getDims(AuthFile)

            // With no keys the flag is left as it was, so a first load with an empty key set keeps
            // decoding disabled.
            if (keys.isNotEmpty())
                runCatching {
                    // The flag is cleared before initDecoder, so decodes are refused while the
                    // decoder is being rebuilt; if initDecoder throws, runCatching swallows the
                    // error and the flag stays false.
                    authLoaded.value = false
                    FrameDecoder.initDecoder(keys, dims, DecoderPool.maxPoolSize)
                    authLoaded.value = true
                }
        }

        /**
         * A code of 0 means success; any other code is thrown with its value in the message.
         */
        private fun requireAuthSuccess(authAction: () -> Int) =
            authAction().let { code ->
                if (code != 0) throw AuthFailException(code, "load auth file failed, code: $code .")
            }
    }
}
