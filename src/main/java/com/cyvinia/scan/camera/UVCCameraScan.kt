/*
 * A CameraScan for a UVC device that itself keeps only its started state and the torch flag.
 * Starting and stopping go through CyviniaManager.scanInterceptor, which is fired with the onStart
 * or onStop phase and this instance. startCamera does nothing until previewView is set, and the
 * started flag makes a repeated start or stop a no-op. Zoom, the light thresholds and single-frame
 * analysis do nothing, and the camera reports no flash unit.
 */
package com.cyvinia.scan.camera

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.analyzer.Analyzer
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import com.cyvinia.scan.model.ScanResult
import com.serenegiant.widget.AspectRatioSurfaceView

/**
 * The camera of a UVC device, shown in an [AspectRatioSurfaceView]. The device and its frames come
 * from the UVC device plugin's controller; without one installed this camera starts nothing.
 */
@InternalCyviniaAPI
class UVCCameraScan(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    var onCameraScanCallback: () -> Unit = {},
    var onAnalyzerResult: suspend (ScanResult) -> Boolean = { false },
) : CameraScan() {
    // The default reads onAnalyzerResult when each result arrives, so assigning a new
    // onAnalyzerResult later still takes effect.
    override var onScanResult: suspend (ScanResult) -> Boolean = { onAnalyzerResult(it) }
    override var analyzer: Analyzer? = null
    override var isAnalyze = true
    override var isPlayBeep = true
    override var isVibrate = true
    var previewView: AspectRatioSurfaceView? = null
    var isOneTimeKeyFrameMode = false
    var isSynchronized = false
    private var started = false
    private var torch = false

    override fun startCamera() {
        if (started || previewView == null) return
        started = true
        onCameraScanCallback()
        CyviniaManager.scanInterceptor.execute(ScanInterceptor.onStart, this)
    }

    override fun stopCamera() {
        if (!started) return
        started = false
        CyviniaManager.scanInterceptor.execute(ScanInterceptor.onStop, this)
    }

    override fun restartCamera() {
        stopCamera()
        startCamera()
    }

    override fun release() {
        // Analysis is switched off before the stop. Nothing here turns it back on, so a later
        // start runs without analysis until isAnalyze is set again.
        isAnalyze = false
        stopCamera()
    }

    override fun isTorchEnabled() = torch
    override fun setTorchEnabled(enabled: Boolean) { torch = enabled }
    override fun enableTorch(torch: Boolean) { this.torch = torch }
    override fun hasFlashUnit() = false
    override fun zoomTo(ratio: Float) {}
    override fun lineZoomTo(scaleX: Float) {}
    override fun setDarkLightLux(lightLux: Float) {}
    override fun setBrightLightLux(lightLux: Float) {}
    override fun analysisOneFrame() {}
}
