/*
 * Contract for frame analyzers, which must close each frame and may return a result.
 */
package com.cyvinia.scan.analyzer

import androidx.camera.core.ImageProxy
import com.cyvinia.scan.model.ScanResult

/**
 * 分析器，完成分析后需要关闭 image.close()
 */
interface Analyzer {
    /**
     * 需要分析的图像格式
     */
    val outputImageFormat: Int
    suspend fun analyze(image: ImageProxy): ScanResult?
}
