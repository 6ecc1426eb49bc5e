/*
 * Groups fourteen float indicator parameters with no defaults, so each must be supplied when
 * constructing one.
 */
package com.cyvinia.core.identify

data class IndicatorAParam(
    val u: Float,
    val s: Float,
    val cellSize: Float,
    val uVar: Float,
    val grayVar: Float,
    val umPerPx: Float,
    val scaleRate: Float,
    val grayMaxAvg: Float,
    val grayMinAvg: Float,
    val x1: Float,
    val x2: Float,
    val x3: Float,
    val x4: Float,
    val scale: Float
)
