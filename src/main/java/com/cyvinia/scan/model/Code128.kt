/*
 * Gets a bit matrix from ZXing's Code128Writer with zero margin, raising a height below 1 to 1,
 * and turns each cell into a black or white ARGB pixel.
 */
package com.cyvinia.scan.model

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.oned.Code128Writer

/**
 * Draws a Code 128 barcode: black bars on white, stretched to the given size.
 */
class Code128 {
    fun encode2Bitmap(content: String, width: Int, height: Int): Bitmap {
        val matrix = Code128Writer().encode(
            content, BarcodeFormat.CODE_128, width, height.coerceAtLeast(1), mapOf(EncodeHintType.MARGIN to 0)
        )
        // Row-major index i = y * width + x, so i % width is x and i / width is y.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
