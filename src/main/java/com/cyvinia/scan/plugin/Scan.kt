/*
 * Holds the settings of a scanning plugin and lets a caller ask for one cropped viewfinder bitmap.
 * Plugin.prepare builds a Scan around a Config that a DSL block has filled in. getViewFinderImage
 * stores a callback and sets a pending flag. handleViewFinderImage then delivers a bitmap cropped
 * from a camera frame. If no frame is handled within a second, a coroutine delivers null.
 */
package com.cyvinia.scan.plugin

import android.graphics.Bitmap
import android.graphics.Rect
import androidx.camera.core.ImageProxy
import com.cyvinia.scan.manager.CyviniaConfig
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.CyviniaPlugin
import com.cyvinia.scan.model.ScanResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Scan private constructor(val config: Config) {
    internal val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by getViewFinderImage and cleared by handleViewFinderImage or by the timeout; the
     * timeout delivers null only while it is still set.
     */
    internal var isTakingViewFinderImage = false
    private var viewFinderCallback: ((Bitmap?) -> Unit)? = null

    /**
     * On a special device areaRectRatio always reads as 1, whatever was stored, so setting it to
     * 0.6 still reads back 1 there.
     */
    class Config : CyviniaConfig {
        /** analyze rectangle **/
        var analyzeAreaRect: Rect? = null
            get() = field

        /** full area scan **/
        var isFullAreaScan: Boolean = false
            get() = field

        /** rectangular area scaling, always 1 on special devices **/
        var areaRectRatio: Float = DEFAULT_AREA_RECT_RATIO
            get() = if (CyviniaManager.isSpecialDevice()) 1f else field

        /** vertical offset of the rectangular area **/
        var areaRectVerticalOffset: Int = 0

        /** vertical center point offset ratio  **/
        var verticalOffsetRatio: Float = 0.4f

        /** whether the preview offset is enabled **/
        var previewOffsetEnable: Boolean = false

        /** horizontal offset of the rectangular area **/
        var areaRectHorizontalOffset: Int = 0

        var isVibrate: Boolean = true
            get() = field

        var isPlayBeep: Boolean = true
            get() = field

        var enableZoom: Boolean = false
            get() = field

        var enableExposure: Boolean = false
            get() = field

        override fun toString(): String {
            return ("ScanConfig{" + ", analyzeAreaRect=" + analyzeAreaRect + ", isFullAreaScan=" + isFullAreaScan
                    + ", areaRectRatio=" + areaRectRatio + ", areaRectVerticalOffset=" + areaRectVerticalOffset
                    + ", areaRectHorizontalOffset=" + areaRectHorizontalOffset + "}")
        }

        companion object {
            const val DEFAULT_AREA_RECT_RATIO = 0.4445f
        }
    }

    companion object Plugin : CyviniaPlugin<Config, Scan> {
        override val key = CyviniaPlugin.Key("Scan")

        /**
         * Config starts from its defaults and the block runs afterwards, so any value the block
         * assigns overrides a default.
         */
        override fun prepare(block: Config.() -> Unit): Scan = Scan(Config().apply(block))

        /**
         * nothing to set up on install.
         */
        override fun install(plugin: Scan, scope: CyviniaManager) {

        }

    }

    /**
     * A second call replaces the stored callback, so only the latest caller is answered.
     */
    fun getViewFinderImage(onGetImage: (Bitmap?) -> Unit) {
        viewFinderCallback = onGetImage
        isTakingViewFinderImage = true
        coroutineScope.launch {
            // The wait runs on the IO scope, so the null result arrives on an IO thread.
            delay(1000)
            if (isTakingViewFinderImage) {
                viewFinderCallback?.invoke(null)
                isTakingViewFinderImage = false
            }
        }
    }

    internal fun handleViewFinderImage(image: ImageProxy): ScanResult? {
        isTakingViewFinderImage = false
        val leftCrop = image.cropRect.left
        val topCrop = image.cropRect.top
        // A 480 by 480 region is taken from the crop rect's top-left corner, so the frame must
        // extend at least 480 pixels right of and below that point or createBitmap throws.
        val bitmap = Bitmap.createBitmap(image.toBitmap(), leftCrop, topCrop, 480, 480)
        viewFinderCallback?.invoke(bitmap)
        // The frame is closed only after the callback returns.
        image.close()
        return null
    }

}
