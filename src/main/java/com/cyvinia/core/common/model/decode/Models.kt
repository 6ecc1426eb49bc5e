/*
 * Reads packed pixel colors of a Mat at given points into separate red, green and blue arrays.
 */
package com.cyvinia.core.common.model.decode

fun Mat.getImageRGBInfo(pts: List<Pt>) : PointRGBInfo {
    val r = IntArray(pts.size)
    val g = IntArray(pts.size)
    val b = IntArray(pts.size)

    // Coordinates are truncated toward zero; points outside the image leave zero in all channels.
    pts.forEachIndexed { ndx, pt -> if (pt.x.toInt() in 0..<w && pt.y.toInt() in 0..<h) {
        val c = m[pt.x.toInt() + pt.y.toInt() * w]

        r[ndx] = c.getR()
        g[ndx] = c.getG()
        b[ndx] = c.getB()
    } }
    return PointRGBInfo(pts.size, r, g, b)
}

/**
 * Red is bits 16–23, so 0x12345678 yields 0x34.
 */
fun Int.getR(): Int = this shr 16 and 0xFF
fun Int.getG(): Int = this shr 8 and 0xFF
fun Int.getB(): Int = this and 0xFF
