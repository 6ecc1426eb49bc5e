/*
 * Accepts only YUV_420_888 or RGBA_8888 frames and passes them to analyzeImage. Any other format
 * is logged, closed here and yields null.
 */
package com.cyvinia.scan.analyzer

import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.util.Log
import androidx.camera.core.ImageProxy
import com.cyvinia.scan.model.ScanResult

/**
 * 图像分析抽象，所有分析器都应该继承本类
 *
 */
abstract class ImageAnalyzer : Analyzer {
    override suspend fun analyze(image: ImageProxy): ScanResult? {
        if (ImageFormat.YUV_420_888 != image.format && PixelFormat.RGBA_8888 != image.format) {
            Log.e("ImageAnalyzer", "expect YUV_420_888 or RGBA_8888, now = ${image.format}")
            // The subclass never sees this frame, so it must be closed here. CameraX's analysis
            // stream stalls until frames are closed.
            image.close()
            return null
        }
        return analyzeImage(image)
    }

    /**
     * 具体的图像分析过程，完成分析后需要关闭 image.close()
     */
    abstract suspend fun analyzeImage(image: ImageProxy): ScanResult?
}
