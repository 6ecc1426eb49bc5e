/*
 * Abstract base that adds scan settings to the camera and feature controls: a suspending result
 * callback, dark and bright lux thresholds, switches for analysis, beep and vibration, the current
 * analyzer, and a request to analyze one frame.
 */
package com.cyvinia.scan.camera

import com.cyvinia.scan.analyzer.Analyzer
import com.cyvinia.scan.internal.CameraController2
import com.cyvinia.scan.internal.CameraFeatureControl
import com.cyvinia.scan.model.ScanResult

/**
 * CameraScan 的基类，定义了一些所需的抽象方法
 *
 */
abstract class CameraScan protected constructor() : CameraController2, CameraFeatureControl {
    /**
     * 结果回调
     */
    abstract var onScanResult: suspend (ScanResult) -> Boolean
    abstract fun setDarkLightLux(lightLux: Float)
    abstract fun setBrightLightLux(lightLux: Float)
    abstract var isAnalyze: Boolean
    abstract var isPlayBeep: Boolean
    abstract var isVibrate: Boolean
    abstract var analyzer: Analyzer?
    abstract fun analysisOneFrame()
}
