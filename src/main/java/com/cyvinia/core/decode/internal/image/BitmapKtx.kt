/*
 * Prepares camera bitmaps for decoding: a crop rectangle is resized around its centre, clipped to
 * the image, cut out and scaled so its longer side becomes TARGET_SIZE, drawn desaturated onto a
 * TARGET_SIZE square and optionally mirrored. toGrayMat then reads that bitmap's pixels into a
 * Mat, splits them into an inverted and a plain byte plane, and recycles the bitmap, so it must be
 * the last step. Debug logging in both paths is gated on CyviniaDecoder.config.
 */
package com.cyvinia.core.decode.internal.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log

import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.core.common.model.decode.ByteMat
import com.cyvinia.core.common.model.decode.Mat
import com.cyvinia.core.decode.CyviniaDecoder

import java.nio.Buffer
import java.nio.ByteBuffer

import kotlin.math.roundToInt
import kotlin.time.measureTimedValue

/**
 * Longest side, in pixels, that a crop is scaled to, and the width and height of the gray canvas.
 */
internal const val TARGET_SIZE = 480


internal fun ByteBuffer.readBytes(): ByteArray {
    (this as Buffer).rewind()    // Rewind the buffer to zero
    val data = ByteArray(remaining())
    get(data)   // Copy the buffer into a byte array
    return data // Return the byte array
}

internal fun scaleRectAroundCenter(
    rect: Rect,
    scale: Float
): Rect {
    // The rect passed in is changed in place and returned, so callers get back the same object.
    if (scale == 1.0f) return rect
    val scaleWidth = (rect.width() * scale).roundToInt()
    val scaleHeight = (rect.height() * scale).roundToInt()
    // Example: a 100x100 rect at (0,0) with scale 0.5 gives a 50x50 size, left = (100 - 50) / 2 +
    // 0 = 25, so the result spans 25..75 on each axis.
    rect.left = ((rect.width() - scaleWidth) / 2f + rect.left).roundToInt()
    rect.top = ((rect.height() - scaleHeight) / 2f + rect.top).roundToInt()
    rect.right = rect.left + scaleWidth
    rect.bottom = rect.top + scaleHeight
    return rect
}

/**
 * 裁剪bitmap -> 缩放/放大bitmap至最长边不超过 [TARGET_SIZE] -> 灰度化 -> 水平镜像(根据参数[flip])
 * @param cropRect 需要裁剪的位置.
 * @param scaleRatio 裁剪后是否需要根据[scaleRatio]参数对裁剪区域进行缩放, 缩放倍数由[scaleRectAroundCenter]控制.
 */
@InternalCyviniaAPI
fun Bitmap.cropAndScaleBitmap(
    cropRect: Rect,
    scaleRatio: Float,
    matrix: Matrix?,
    flip: Boolean?
): Bitmap {
    // scaleRatio 2 means a factor of 0.5, which halves the crop around its centre; cropRect itself
    // is modified.
    val cropActual: Rect = scaleRectAroundCenter(cropRect, 1 / scaleRatio)

    // 如果裁剪区域和图像区域不相交
    if (!cropActual.intersect(Rect(0, 0, this.width, this.height))) {
        Log.e("CyviniaDecoder", "preHandle: scaleCrop and imageRect not intersect")
    }
    val actualWidth = cropActual.width()
    val actualHeight = cropActual.height()
    if (CyviniaDecoder.config.debugEnable) {
        Log.d(
            "CyviniaDecoder",
            "actualWidth: ${actualWidth}, actualHeight: $actualHeight, scaleCrop: [left: ${cropActual.left}, top:${cropActual.top} - width: ${cropActual.width()} * height: ${cropActual.height()}]"
        )
    }
    val matrix = if (actualWidth == TARGET_SIZE && actualHeight == TARGET_SIZE) {
        matrix
    } else {
        // A caller-supplied matrix is reused and setScale overwrites its contents.
        val matrix1 = matrix ?: Matrix()
        // Example: a 960x600 crop gives 480 / 960 = 0.5, so createBitmap returns 480x300;
        // upscaling happens when the longer side is below 480.
        val scale = TARGET_SIZE / actualWidth.let { if (it > actualHeight) it.toFloat() else actualHeight.toFloat() }
        matrix1.setScale(scale, scale)
        matrix1
    }
    return Bitmap.createBitmap(this, cropActual.left, cropActual.top, actualWidth, actualHeight, matrix, true)
        .toGrayscaleBitmap()
        .flipBitmap(flip)
}

internal fun Bitmap.flipBitmap(mirrored: Boolean?): Bitmap = if (mirrored == true) {
    // A negative x scale mirrors horizontally; null or false returns the receiver itself.
    val matrix = Matrix().also { it.postScale(-1f, 1f) }
    Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
} else this

internal fun Mat.toByteMatPair(): Pair<ByteMat, ByteMat> {
    val size = this.w * this.h
    val m0 = ByteArray(size)
    val m1 = ByteArray(size)
    repeat(size) {
        // Only the low byte of each pixel is kept, which for getPixels ARGB values is the blue
        // channel.
        val value: Int = this.m[it].toInt() and 0xFF
        m0[it] = value.toByte()
        // Example: gray 200 stores 200 in m0 and 55 in m1.
        m1[it] = (255 - value).toByte()
    }
    // The inverted plane comes first in the pair and the plain plane second.
    return Pair(ByteMat(m1, this.w, this.h, this.scale), ByteMat(m0, this.w, this.h, this.scale))
}

internal fun Bitmap.toGrayscaleBitmap(): Bitmap {
    // The canvas is always TARGET_SIZE square and the source is drawn at the top-left without
    // scaling, so a non-square source covers only part of it.
    val grayScaleBitmap: Bitmap = Bitmap.createBitmap(TARGET_SIZE, TARGET_SIZE, Bitmap.Config.ARGB_8888)
    // Saturation 0 makes red, green and blue equal, which lets toByteMatPair read any single
    // channel as gray.
    val colorMatrix: ColorMatrix = ColorMatrix().apply { setSaturation(0f) }
    val paint: Paint = Paint().apply { colorFilter = ColorMatrixColorFilter(colorMatrix) }
    Canvas(grayScaleBitmap).drawBitmap(this, 0f, 0f, paint)
    return grayScaleBitmap
}

@InternalCyviniaAPI
fun Bitmap.toGrayMat(scale: Float): Pair<ByteMat, ByteMat> {
    val (ret, time) = measureTimedValue {
        val imgGray = IntArray(this.width * this.height)
        this.getPixels(imgGray, 0, this.width, 0, 0, this.width, this.height)
        Mat(imgGray, this.width, this.height, scale).toByteMatPair()
    }
    // The receiver is recycled here, so callers must not use it after this call.
    this.recycle()  // 释放内存
    if (CyviniaDecoder.config.debugEnable) {
        Log.d("CyviniaDecoder", "Decode - toGrayMat: $time")
    }
    return ret
}
