/*
 * Raw byte matrix with its width, height and a scale that defaults to 1.
 */
package com.cyvinia.core.common.model.decode

data class ByteMat(
    val m: ByteArray,
    val w: Int,
    val h: Int,
    val scale: Float = 1f
)
