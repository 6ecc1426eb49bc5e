/*
 * Carries a real-or-not verdict with optional scale and focus measurements.
 */
package com.cyvinia.core.identify

data class IndicatorDetail(
    val isReal: Boolean,
    val umPerPx: Float?,
    val focusFactor: Float?,
    val scale: Float?
)
