/*
 * Holds packed pixels read row-major, at index x + y * w.
 */
package com.cyvinia.core.common.model.decode

data class Mat(val m: IntArray, val w: Int, val h: Int, val scale: Float = 1f)
