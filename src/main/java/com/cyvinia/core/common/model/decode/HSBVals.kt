/*
 * Holds a color as float hue, saturation and brightness components.
 */
package com.cyvinia.core.common.model.decode

data class HSBVals(val hue: Float, val saturation: Float, val brightness: Float)
