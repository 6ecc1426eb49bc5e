/*
 * Decodes camera frames inside the crop area into scan results. Each frame is turned into a bitmap
 * and passed through the manager's Before interceptor. It is then decoded by CyviniaDecoder using
 * the Decode plugin's invMode and flip settings. A non-empty code becomes a timed ScanResult; any
 * other frame may give a debug-only result.
 */
package com.cyvinia.scan.decode.analyzer

import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.scan.analyzer.AreaRectAnalyzer
import com.cyvinia.scan.decode.plugin.Decode
import com.cyvinia.scan.decode.plugin.debugImage
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.plugin
import com.cyvinia.scan.manager.plugin.interceptor.AnalyzeInterceptor
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.FpsDelegate
import com.cyvinia.scan.model.ScanResult
import kotlin.time.TimeSource

object CyviniaAnalyzer : AreaRectAnalyzer() {

    override val outputImageFormat = ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888

    private val fpsDelegate = FpsDelegate()

    /**
     * Returns a result that carries only the decoder's debug image, with an empty result string,
     * when both debug and the gray debug-image flag are on. Otherwise it returns null, so a failed
     * frame reports nothing.
     */
    private fun debugResult(result: DecodeResult?): ScanResult? {
        return if (!CyviniaDecoder.config.debugEnable || !CyviniaDecoder.config.debugImage.gray) {
            null
        } else {
            ScanResult(result = "", image = result?.debugImage)
        }
    }

    override suspend fun analyzeAreaRect(image: ImageProxy): ScanResult? {
        if (DeviceParamsHelper.decodeUnsupported) return null
        fpsDelegate.tick()

        val mark = TimeSource.Monotonic.markNow()

        // The interceptor may replace the bitmap, and any non-Bitmap return, including null, drops
        // the frame.
        val bitmap =
            CyviniaManager.analyzeInterceptor.execute(AnalyzeInterceptor.Before, image.toBitmap()) as? Bitmap
                ?: return null

        val result = try {
            with(CyviniaManager) {
                val roundRect = image.cropRect
                val invMode = plugin(Decode.Plugin).config.invMode
                val flip = plugin(Decode.Plugin).config.flip
                CyviniaDecoder.decodeByBitmap(bitmap, roundRect, invMode, flip)
            }
        } catch (e: Throwable) {
            Log.e("CyviniaScan", "Decode error.", e)
            null
        }
        // The time covers interception and decoding only.
        val costTime = mark.elapsedNow().inWholeMilliseconds
        return if (result != null && result.code.isNotEmpty()) {
            ScanResult(
                result = "${result.subCode}-${result.code}",
                image = result.debugImage,
                duration = costTime,
                ext = result.ext,
                rawData = result.rawData,
            )
        } else {
            debugResult(result)
        }
    }

}
