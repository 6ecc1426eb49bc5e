/*
 * Turns a decode result into an identify result: detailsToAParam measures cell features from the
 * gray matrix and derives size ratios from the encode parameters, then classifyIdentity checks
 * them against device thresholds in a fixed order where the first match wins. identify chooses by
 * encode model whether to run that classification or return a fixed type.
 */
package com.cyvinia.core.identify

import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.core.common.model.decode.ByteMat
import com.cyvinia.core.common.model.decode.DecodeDetails
import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.common.model.decode.Mat
import com.cyvinia.core.common.model.network.EncodeParam
import com.cyvinia.core.common.model.network.IdentifyGroupModel

/** 毫米(换算为微米) */
internal const val UM_PER_MM = 1000f

/** 英寸(换算为毫米) */
internal const val MM_PER_INCH = 25.4f

internal fun identify(deviceParam: DeviceIndicatorAParam, encodeParam: EncodeParam, decodeResult: DecodeResult, rgbaMat: Mat): IdentifyResult {
    // checkNotNull throws IllegalStateException when the decode result lacks details or its input
    // matrix.
    val aParam: IndicatorAParam? = detailsToAParam(checkNotNull(decodeResult.decodeDetails), checkNotNull(decodeResult.inputMat), encodeParam)


    return when (encodeParam.model) {
        IdentifyGroupModel.NORMAL -> {
            // When no features could be extracted the type falls back to UNKNOWN.
            val type: IdentityType = aParam?.let { classifyIdentity(it, encodeParam, deviceParam) } ?: IdentityType.UNKNOWN
            IdentifyResult(decodeResult.code, decodeResult.subCode, type, IdentifyInfo(aParam, emptyMap()), decodeResult.ext, decodeResult.rawData)
        }

        IdentifyGroupModel.IGNORE -> IdentifyResult(decodeResult.code, decodeResult.subCode, IdentityType.UNKNOWN, IdentifyInfo(aParam, emptyMap()), decodeResult.ext, decodeResult.rawData)
        IdentifyGroupModel.ALWAYS_TRUE -> IdentifyResult(decodeResult.code, decodeResult.subCode, IdentityType.REAL, IdentifyInfo(aParam, emptyMap()), decodeResult.ext, decodeResult.rawData)
        IdentifyGroupModel.ALWAYS_FALSE -> IdentifyResult(decodeResult.code, decodeResult.subCode, IdentityType.FAKE, IdentifyInfo(aParam, emptyMap()), decodeResult.ext, decodeResult.rawData)
    }
}

@InternalCyviniaAPI
fun detailsToAParam(decodeDetails: DecodeDetails, grayMat: ByteMat, encodeParam: EncodeParam): IndicatorAParam? {
    val cellAvgSize = decodeDetails.cellAvgSize
    if (decodeDetails.cellList().isEmpty()) {
        return null
    }

    val ptInfo: PtInfo = extractFeatures(grayMat, decodeDetails.cellList(), decodeDetails.cellAvgSize) ?: return null
    val localHeightAvg = ptInfo.unitSizeAvg
    // Module size in micrometres: for example unit 2, scale 1 and dpi 600 gives 2 / 600 * 25.4 *
    // 1000 ≈ 84.67.
    val stdUnit = encodeParam.unit * encodeParam.scale / encodeParam.dpi * MM_PER_INCH * UM_PER_MM
    val ppAvg: Float = stdUnit / encodeParam.stdUnit        // 标准范围的物理尺寸
    val cellSizeScale = stdUnit / cellAvgSize
    // Ratio of the average cell size to the measured average unit height from extractFeatures.
    val sAvg = cellAvgSize / localHeightAvg
    val umPerPx = sAvg / ppAvg
    // Arguments are positional, so their order must match the IndicatorAParam constructor; note x1
    // follows x4.
    return IndicatorAParam(localHeightAvg, sAvg, cellAvgSize, ptInfo.unitSizeVar, ptInfo.blur, cellSizeScale, umPerPx, ptInfo.unitGrayMaxAvg, ptInfo.unitGrayMinAvg, ptInfo.x2, ptInfo.x3, ptInfo.x4, ptInfo.x1, grayMat.scale)
}

internal fun classifyIdentity(indicatorAParam: IndicatorAParam, encodeParam: EncodeParam, deviceParam: DeviceIndicatorAParam): IdentityType {
// 相机对焦不准时, 终止识别, 校验相机是否过模糊
    deviceParam.focusFactorMin?.let {
        // The focus checks run before anything else, so a blurry or overly sharp image is reported
        // even when other values are missing.
        if (indicatorAParam.grayVar < it) {
            return IdentityType.IMAGE_BLURRY
        }
    }
    // 相机对焦不准时, 终止识别, 校验相机是否过清楚
    deviceParam.focusFactorMax?.let {
        if (indicatorAParam.grayVar > it) {
            return IdentityType.TOO_CLEAR
        }
    }

    // 1. 标准物理尺
    val stdRealSize = encodeParam.unit * encodeParam.scale * MM_PER_INCH / encodeParam.dpi * UM_PER_MM / encodeParam.stdUnit

    // 2. 根据设备参数,衡量图像是否合格

    // 2.1 占比
    val sAvg = indicatorAParam.s

    // 2.2 距离
    val umPerPx = indicatorAParam.umPerPx
    // Reached only after the focus checks pass; a missing minimum throws instead of classifying.
    val umPerPxMin = deviceParam.umPerPxMin ?: throw IllegalArgumentException(" 防伪对焦信息不能为空.")
    // With the defaults (scaleStd 1, realMin 0.1, realMax 0.15, fakeMin 0.25, fakeMax 1) and
    // stdRealSize 2, REAL covers 1.8..2.3 and FAKE is below 1.5 or above 4.
    val researchMin  = stdRealSize * ((deviceParam.scaleStd ?:1f) - deviceParam.realMin)
    val researchMax  = stdRealSize * ((deviceParam.scaleStd?:1f) + deviceParam.realMax)
    val fakerMin     = stdRealSize * ((deviceParam.scaleStd?:1f) - deviceParam.fakeMin)
    val fakerMax     = stdRealSize * ((deviceParam.scaleStd?:1f) + deviceParam.fakeMax)
    val unitPxScale = indicatorAParam.scale * umPerPx
    when {
        // Branches are tested top to bottom, so a value below umPerPxMin is FAKE even if it would
        // also count as too close.
        unitPxScale < umPerPxMin -> {
            return IdentityType.FAKE
        }

        // A null threshold makes the comparison null, which is not true, so that branch is
        // skipped.
        deviceParam.umPerPxClose?.let {
            it > unitPxScale
        } == true -> {
            return IdentityType.TOO_CLOSE
        }

        deviceParam.umPerPxFar?.let {
            it < unitPxScale
        } == true -> {
            return IdentityType.TOO_FAR
        }

        sAvg in researchMin..researchMax -> {
            return IdentityType.REAL
        }
        (sAvg < fakerMin) || (sAvg > fakerMax) -> {
            return IdentityType.FAKE
        }
        else -> return IdentityType.UNKNOWN
    }

}
