/*
 * Crops the frame to its cropRect and passes the ARGB pixels through a hybrid binarizer to ZXing's
 * QRCodeReader. Returns null when no QR code is read.
 */
package com.cyvinia.scan.qrcode.analyzer

import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.cyvinia.scan.analyzer.AreaRectAnalyzer
import com.cyvinia.scan.model.ScanResult
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * QR mode: reads a QR code in the scan area; the result text is the code's content.
 */
object MLQRCodeAnalyzer : AreaRectAnalyzer() {
    /**
     * Requests RGBA frames from CameraX for the bitmap conversion below.
     */
    override val outputImageFormat = ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888

    override suspend fun analyzeAreaRect(image: ImageProxy): ScanResult? {
        val rect = image.cropRect
        // Copies only the cropRect area, so decoding sees the scan area, not the whole frame.
        val bitmap = Bitmap.createBitmap(image.toBitmap(), rect.left, rect.top, rect.width(), rect.height())
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            ScanResult(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        } catch (e: ReaderException) {
            null
        }
    }
}
