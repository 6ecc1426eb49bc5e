/*
 * Decodes a camera frame or bitmap and, when a code is found, runs identification on it. The frame
 * overload converts to a bitmap and forwards its crop rectangle; the bitmap overload decodes, asks
 * the caller for encode parameters, copies pixels into a Mat and calls identify.
 */
package com.cyvinia.core.identify

import android.graphics.Bitmap
import android.graphics.Rect

import androidx.camera.core.ImageProxy

import com.cyvinia.core.common.model.decode.ByteMat
import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.common.model.decode.Mat
import com.cyvinia.core.common.model.network.EncodeParam
import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.decode.model.InvMode

fun CyviniaDecoder.Companion.identifyByParams(
    image: ImageProxy,
    flip: Boolean? = null,
    deviceParam: DeviceIndicatorAParam,
    getCodeParam: (DecodeResult) -> EncodeParam
): IdentifyResult? {
    return identifyByParams(
        image = image.toBitmap(),
        cropRect = image.cropRect,
        flip = flip,
        deviceParam = deviceParam,
        getCodeParam = getCodeParam
    )
}

fun CyviniaDecoder.Companion.identifyByParams(
    image: Bitmap,
    cropRect: Rect,
    flip: Boolean? = null,
    deviceParam: DeviceIndicatorAParam,
    getCodeParam: (DecodeResult) -> EncodeParam
): IdentifyResult? {
    // Returns null when nothing decodes; flip passes through unchanged and inversion is left
    // unspecified.
    val result = decodeByBitmap(image, cropRect, InvMode.UNSPECIFIED, flip)

    if (result == null) {
        return null
    }

    // Identification needs a non-blank code plus both input matrix and decode details; otherwise
    // the result is null and getCodeParam is never called.
    val identification =
        if (!result.code.isBlank() && result.inputMat != null && result.decodeDetails != null) {
            val param = getCodeParam(result)

            val inputMat = result.inputMat ?: ByteMat(
                byteArrayOf(),
                0, 0, 1.0f
            )

            val rawData = IntArray(inputMat.w * inputMat.h) { 0 }

            val output = Mat(rawData, inputMat.w, inputMat.h, inputMat.scale)
            // Copies the bitmap's top-left w by h region with row stride w, so w=4, h=2 fills 8
            // ints.
            image.getPixels(output.m, 0, inputMat.w, 0, 0, inputMat.w, inputMat.h)

            identify(deviceParam, param, result, output)
        } else {
            null
        }

    return identification
}
