/*
 * Gives DecodeResult a debug bitmap built from its inputMat, or null when there is no inputMat.
 */
package com.cyvinia.scan.decode.plugin

import android.graphics.Bitmap

import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.core.common.model.decode.DecodeResult

@InternalCyviniaAPI
val DecodeResult.debugImage: Bitmap?
    get() = inputMat?.let { mat ->
        val pixels = IntArray(mat.m.size)
        for (i in pixels.indices) {
            // Masking with 0xFF reads the byte as unsigned, so -1 becomes 255 instead of a
            // negative int.
            val gray = mat.m[i].toInt() and 0xFF
            // The same gray value fills red, green and blue, so 200 gives 0xC8C8C8.
            pixels[i] = (gray shl 16) or (gray shl 8) or gray
        }
        Bitmap.createBitmap(pixels, mat.w, mat.h, Bitmap.Config.RGB_565)
    }
