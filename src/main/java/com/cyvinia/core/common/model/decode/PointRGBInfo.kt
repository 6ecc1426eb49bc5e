/*
 * Per-point channels; getImageRGBInfo sets size to each array's length.
 */
package com.cyvinia.core.common.model.decode

data class PointRGBInfo(val size: Int, val r: IntArray, val g: IntArray, val b: IntArray)
