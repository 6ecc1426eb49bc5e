/*
 * Crops each camera frame to a region chosen from the scan plugin config, then passes it on. The
 * region is the whole frame if full-area scan is on, else a configured rectangle, else a centered
 * square. The crop is set on the ImageProxy before the frame goes either to the viewfinder handler
 * or to the subclass's analyzeAreaRect.
 */
package com.cyvinia.scan.analyzer

import android.graphics.Rect
import androidx.camera.core.ImageProxy
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.CyviniaPlugin
import com.cyvinia.scan.manager.plugin.plugin
import com.cyvinia.scan.model.ScanResult
import com.cyvinia.scan.plugin.Scan

/**
 * 区域图像分析抽象，所有区域图像分析器都应该继承本类
 *
 */
abstract class AreaRectAnalyzer : ImageAnalyzer() {

    /**
     * 具体的区域图像分析过程，完成分析后需要关闭 image.close()
     */
    abstract suspend fun analyzeAreaRect(image: ImageProxy): ScanResult?

    override suspend fun analyzeImage(image: ImageProxy): ScanResult? {
        val width = image.width
        val height = image.height
        val verticalRatio = run {
            val verticalOffsetRatio =
                CyviniaManager.plugin(Scan.Plugin).config.verticalOffsetRatio
            // On special devices the square is always centered vertically, whatever ratio is
            // configured.
            if (CyviniaManager.isSpecialDevice()) 0.5f else verticalOffsetRatio
        }
        val rect = if (CyviniaManager.plugin(Scan.Plugin).config.isFullAreaScan) {
            Rect(0, 0, width, height)
        } else if (CyviniaManager.plugin(Scan.Plugin).config.analyzeAreaRect != null) {
            CyviniaManager.plugin(Scan.Plugin).config.analyzeAreaRect
        } else {
            val areaRectRatio =
                CyviniaManager.plugin(Scan.Plugin).config.areaRectRatio
            val areaRectHorizontalOffset =
                CyviniaManager.plugin(Scan.Plugin).config.areaRectHorizontalOffset
            val areaRectVerticalOffset =
                CyviniaManager.plugin(Scan.Plugin).config.areaRectVerticalOffset

            // With 640x480, ratio 0.8, zero offsets and verticalRatio 0.5: rectSize 384, left
            // (640-384)/2 = 128, top 240-192 = 48, so the Rect is (128, 48, 512, 432).
            val shortSize = Math.min(width, height)
            val rectSize = (shortSize * areaRectRatio).toInt()
            var left = ((width - rectSize) / 2f + areaRectHorizontalOffset).toInt()
            var top =
                (height * verticalRatio - rectSize / 2f + areaRectVerticalOffset).toInt()
            // Only a rotation of exactly 90 swaps the axes. The vertical ratio and offset then
            // place x, and the horizontal offset places y, because the buffer is turned relative
            // to the screen.
            if (image.imageInfo.rotationDegrees == 90) {
                left =
                    (width * verticalRatio - rectSize / 2f + areaRectVerticalOffset).toInt()
                top =
                    (height / 2f - rectSize / 2f + areaRectHorizontalOffset).toInt()
            }
            Rect(
                left, top,
                left + rectSize,
                top + rectSize
            )
        }
        // The crop is set before branching, so the viewfinder handler and the subclass both see
        // the same region.
        image.cropRect = rect
        val handleIsViewfinderImage =
            CyviniaManager.plugin(Scan.Plugin).isTakingViewFinderImage
        // While a viewfinder image is being taken, the subclass analysis is skipped for this
        // frame.
        if (handleIsViewfinderImage) {
            return CyviniaManager.plugin(Scan.Plugin).handleViewFinderImage(image)
        }
        return analyzeAreaRect(image)
    }
}
