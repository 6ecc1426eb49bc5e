/*
 * Holds extractFeatures results: unit size and spread, gray averages, blur and four component
 * scores.
 */
package com.cyvinia.core.identify

data class PtInfo(
    val unitSizeAvg: Float,
    val unitSizeVar: Float,
    val unitGrayMaxAvg: Float,
    val unitGrayMinAvg: Float,
    val blur: Float,
    val x1: Float,
    val x2: Float,
    val x3: Float,
    val x4: Float,
)
