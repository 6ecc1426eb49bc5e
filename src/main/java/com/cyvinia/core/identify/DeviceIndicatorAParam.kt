package com.cyvinia.core.identify

import com.cyvinia.core.common.model.network.ParamArea

/**
 * The four s bounds are offsets from scaleStd, scaled by the standard size; a null scaleStd is
 * treated as 1.
 */
data class DeviceIndicatorAParam(
    val cellScaleArea: ParamArea?,          // cell size > area
    val umPerPxMin: Float?,                 // unit vs cell > area
    val focusFactorMin: Float?,             // focus info
    val focusFactorMax: Float?,             // focus info

    val scaleStd: Float? = 1f,      // predict: scale
    val fakeMin: Float = 0.25F,      // faker: min s_avg
    val realMin: Float = 0.1F,      // true:  min s_avg
    val realMax: Float = 0.15F,      // true:  max s_avg
    val fakeMax: Float = 1F,        // faker: max s_avg

    val umPerPxClose: Float?,
    val umPerPxFar: Float?,

    val details: List<IndicatorDetail>
)
