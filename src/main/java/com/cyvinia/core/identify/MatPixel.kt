/*
 * Provides row-major pixel access and a byte-masking copy helper for Mat.
 */
package com.cyvinia.core.identify

import com.cyvinia.core.common.model.decode.Mat
import com.cyvinia.core.common.model.decode.Pt

internal fun Mat.getPixel(px: Pt): Int {
    return m[px.y.toInt() * w + px.x.toInt()]
}

internal fun Mat.setPixel(px: Pt, color: Int) {
    m[px.y.toInt() * w + px.x.toInt()] = color
}

internal fun Mat.unsignedCopy(): Mat {
    val copy = IntArray(m.size)

    var i = m.size
    // Walks backward from the last index; masking keeps the low eight bits, so -1 becomes 255.
    while (i-- > 0) {
        copy[i] = (m[i]) and 0xff
    }

    return Mat(copy, w, h)
}
