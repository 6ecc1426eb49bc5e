/*
 * Holds parameters for one device; several are nullable. identifyDeviceParamPass is computed once
 * at construction and is true only when focusFactorMin, umPerPxMin and scaleStd are all non-null.
 */
package com.cyvinia.scan.manager.model

/**
 * 设备参数
 */
data class DeviceParams constructor(

    val umPerPxMin: Float?,

    val focusFactorMin: Float?,

    val focusFactorMax: Float?,

    val scaleStd: Float?,

    val a: Float,
    val b: Float,
    val c: Float,
    val d: Float,
    val zoomRatio: Float,
    val scaleSequence: FloatArray,
    val umPerPxClose: Float?,
    val umPerPxFar: Float?,
    val identifyUnsupported: Boolean = false,
    val decodeUnsupported: Boolean = false,
){
    val identifyDeviceParamPass : Boolean = focusFactorMin != null
            && umPerPxMin != null
            && scaleStd != null
}
