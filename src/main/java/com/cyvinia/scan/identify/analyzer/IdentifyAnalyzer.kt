/*
 * Runs anti-counterfeit identification on the cropped area of each camera frame and turns a
 * definite verdict into a ScanResult. Each frame first passes device-support checks and a required
 * Identify plugin check, then ticks the shared frame counter. It is converted to a bitmap and sent
 * through the Before interceptor, then identified with the crop rect and optional flip. Only REAL
 * or FAKE verdicts with a non-empty code produce a result; everything else returns null.
 */
package com.cyvinia.scan.identify.analyzer

import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageProxy
import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.identify.IdentifyResult
import com.cyvinia.core.identify.IdentityType
import com.cyvinia.scan.analyzer.AreaRectAnalyzer
import com.cyvinia.scan.decode.plugin.Decode
import com.cyvinia.scan.identify.ext.identify
import com.cyvinia.scan.identify.plugin.Identify
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.interceptor.AnalyzeInterceptor
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.FpsDelegate
import com.cyvinia.scan.model.ScanResult
import kotlin.time.TimeSource

object IdentifyAnalyzer : AreaRectAnalyzer() {
    // ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888
    override val outputImageFormat: Int = 2
    /**
     * Lives in the singleton object, so one counter is shared by every frame analyzed.
     */
    private val fpsDelegate = FpsDelegate()

    override suspend fun analyzeAreaRect(image: ImageProxy): ScanResult? {
        if (DeviceParamsHelper.decodeUnsupported) return null
        if (DeviceParamsHelper.identifyUnsupported.value) return null
        val identifyPlugin = Identify.Plugin
        // Throws instead of returning null, so a missing Identify plugin fails every frame loudly.
        CyviniaManager.config.plugins[identifyPlugin.key] as Identify?
            ?: throw IllegalStateException(
                "Plugin $identifyPlugin is not installed. Consider using `install(${identifyPlugin.key})` in manager config first."
            )
        fpsDelegate.tick()
        // The Before interceptor below may replace the bitmap; a null or non-Bitmap return drops
        // the frame.
        val result: IdentifyResult?
        val timeSource = TimeSource.Monotonic.markNow()
        // CyviniaManager 拦截器 before
        val interceptedImage =
            CyviniaManager.analyzeInterceptor.execute(
                AnalyzeInterceptor.Before,
                image.toBitmap()
            ) as? Bitmap ?: return null
        try {
            // Flip stays null when the Decode plugin is not installed.
            val decodePlugin = CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?
            result = CyviniaDecoder.identify(
                interceptedImage,
                image.cropRect,
                decodePlugin?.config?.flip
            )
        } catch (e: Exception) {
            Log.e("CyviniaScan", "Decode error.", e)
            return null
        }
        // Measured from before the bitmap conversion, so interceptor time is included.
        val decodingTime = timeSource.elapsedNow().inWholeMilliseconds
        if (result == null || result.code.isEmpty()) {
            return null
        }
        // Security is true only for FAKE; quality outcomes such as TOO_FAR return null so the next
        // frame can retry.
        val securityStatus = when (result.result) {
            IdentityType.REAL -> false
            IdentityType.FAKE -> true
            IdentityType.IMAGE_BLURRY,
            IdentityType.TOO_CLOSE,
            IdentityType.TOO_FAR,
            IdentityType.TOO_CLEAR,
            IdentityType.UNKNOWN -> return null
        }
        // Joins subCode and code with a hyphen, e.g. "A" and "123" give "A-123".
        val scanResult = ScanResult(
            code = result.subCode + "-" + result.code,
            security = securityStatus,
            decodingTime = decodingTime,
            ext = result.ext
        )
        return scanResult
    }
}
