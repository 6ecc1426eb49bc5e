/*
 * Measures grayscale features around each given point of a byte image. extractFeatures takes a
 * square window around each point and skips windows that touch the image edge. For each kept
 * window it collects the gray range, squared Laplacian responses and neighbour differences. These
 * feed four scores, and a weighted sum of them, scaled by the image scale, is stored as blur. A
 * second pass scores how far pixels drop from each window's maximum, then takes the mean and the
 * mean absolute deviation of those scores.
 */
package com.cyvinia.core.identify

import com.cyvinia.core.common.model.decode.ByteMat
import com.cyvinia.core.common.model.decode.Pt
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Returns null only when ptList is empty. If every window is skipped, the averages below become
 * NaN instead.
 */
fun extractFeatures(grayMat: ByteMat, ptList: List<Pt>, rectSize: Float): PtInfo? {
    if (ptList.isEmpty()) {
        return null
    }
    val gray = grayMat.m.map { it.toInt() and 0xFF }
    val width = grayMat.w
    val height = grayMat.h

    // For example, rectSize 7 gives a half-width of 3, a 7x7 window and regionSize 7.
    val rectSizeInt = (rectSize / 2).toInt()
    val regionSize = rectSizeInt * 2 + 1
    val w: Int = width
    val minGrayAvg = mutableListOf<Float>()
    val maxGrayList = mutableListOf<Int>()
    val minGrayList = mutableListOf<Int>()
    val grayPtList = mutableListOf<IntArray>()
    val laplacianScores = mutableListOf<Int>()
    val contrastAvg = mutableListOf<Float>()
    val laplacianKernel = intArrayOf(1, 1, -4, 1, 1)
    var validCount = 0

    for (pt in ptList) {
        val graySubList = mutableListOf<Int>()
        val xStart = (pt.x - rectSizeInt).toInt()
        val xEnd = (pt.x + rectSizeInt).toInt()
        val yStart = (pt.y - rectSizeInt).toInt()
        val yEnd = (pt.y + rectSizeInt).toInt()

        // Windows must start at least one pixel inside the image, so reads at index ±1 and ±w in
        // laplacianResponse stay in range.
        if (xStart <= 0 || xEnd >= width - 1 || yStart <= 0 || yEnd >= height - 1) {
            continue
        }

        var grayDisSum = 0
        for (x in xStart..xEnd) {
            for (y in yStart..yEnd) {
                val index = y * w + x
                graySubList.add(gray[index])
                // Responses from every pixel of every kept window go into one shared list.
                val laplacianScore = laplacianResponse(gray, w, index, laplacianKernel)
                laplacianScores.add(laplacianScore)
                // The last column and row of the window have no right or lower neighbour inside
                // it, so they add no differences. The sum is still divided by regionSize squared.
                if (x != xEnd && y != yEnd) {
                    grayDisSum += abs(gray[index] - gray[index + 1])
                    grayDisSum += abs(gray[index] - gray[index + w])
                }
            }
        }
        val minGray = graySubList.minOrNull()
        val maxGray = graySubList.maxOrNull()

        if (minGray != null && maxGray != null) {
            maxGrayList.add(maxGray)
            minGrayList.add(minGray)
            grayPtList.add(graySubList.toIntArray())
            contrastAvg.add(grayDisSum / (regionSize).toFloat() / (regionSize).toFloat())
            validCount++
        }
    }

    val graySizeAvg = maxGrayList.average().toFloat()
    val grayMinAvg = minGrayList.average().toFloat()
    val grayDisAvg = graySizeAvg - grayMinAvg

    val flattenedGrayList = mutableListOf<Int>()
    for (pt in grayPtList) {
        flattenedGrayList.addAll(pt.toList())
    }

    // The total response is divided by the number of kept windows, not by the pixel count.
    val laplacianVarMean = laplacianScores.sum().toFloat() / validCount
    val contrastAvgMean = contrastAvg.average().toFloat()

    val laplacianVarScore = (laplacianVarMean / grayDisAvg).toDouble().pow(0.5).toFloat() / 15
    val contrastScore = contrastAvgMean / 15
    val grayVarScore = grayDisAvg / (15 * 4)
    val widthScore = flattenedGrayList
        .toIntArray()
        .peakFrequencyScore(grayDisAvg)
        .toDouble()
        .pow(0.5)
        .toFloat()
    // Each of the four scores is weighted 0.3, then the sum is multiplied by the square root of
    // the matrix scale.
    val blur = (laplacianVarScore * 0.3f + contrastScore * 0.3f + grayVarScore * 0.3f + widthScore * 0.3f) *
        grayMat.scale.toDouble().pow(0.5).toFloat()

    for (pt in grayPtList) {
        val pMax = pt.max()
        val pMin = pt.min()
        val peakDis = pt.map { pMax - it }

        // Within a window, drops below the maximum that exceed 30 count as strong, and drops of 16
        // to 30 count as weak.
        val strongPeak = peakDis.filter { it > 30 }
        val weakPeak = peakDis.filter { it in 16..30 }
        val tempStrongSum = strongPeak.sum().toFloat()
        // Weight of the weak peaks, scaled by atan into (-1/3, 1/3)
        val tempWeakSum =
            atan(weakPeak.size / (strongPeak.size + 0.0001) - 2.2) / 1.570796f / 3
        // 强度谷值+弱强谷值
        val tempPeakDis = (tempStrongSum + weakPeak.sum().toFloat() * tempWeakSum.toFloat()) / (pMax - pMin)
        minGrayAvg.add(tempPeakDis)
    }

    val peakDisAvg = minGrayAvg.average().toFloat()
    val unitSizeAvg = peakDisAvg.pow(0.5f)
    // sqrt(diff*diff) is |diff|, so this is the mean absolute deviation from peakDisAvg.
    val unitSizeVar = minGrayAvg.map {
        val diff = it - peakDisAvg
        sqrt(diff * diff)
    }.sum().div(minGrayAvg.size)

    return PtInfo(
        unitSizeAvg = unitSizeAvg,
        unitSizeVar = unitSizeVar,
        unitGrayMaxAvg = graySizeAvg,
        unitGrayMinAvg = grayMinAvg,
        blur = blur,
        x1 = laplacianVarScore,
        x2 = contrastScore,
        x3 = grayVarScore,
        x4 = widthScore,
    )
}

// 计算拉普拉斯响应
fun laplacianResponse(data: List<Int>, width: Int, ptIndex: Int, kernel: IntArray): Int {
    // In row-major order these offsets reach up, left, centre, right and down. With kernel
    // 1,1,-4,1,1 this gives the 4-neighbour Laplacian, squared on return so its sign is lost.
    val offsets = intArrayOf(-width, -1, 0, 1, width)
    var result = 0
    for (i in offsets.indices) {
        result += kernel[i] * data[offsets[i] + ptIndex]
    }
    return result * result
}

// 计算峰值频次得分
fun IntArray.peakFrequencyScore(grayDisAvg: Float): Float {
    // The highest value count, as a share of all values, is multiplied by grayDisAvg and divided
    // by 4. For example, 49 values, a top count of 7 and grayDisAvg 80 give 80*7/49/4 ≈ 2.86. An
    // empty array gives 0.
    val countMap = mutableMapOf<Int, Int>()
    for (valKey in this) {
        countMap[valKey] = countMap.getOrDefault(valKey, 0) + 1
    }
    return countMap.values.maxOrNull()?.let { maxCount ->
        (grayDisAvg * maxCount / countMap.values.sum()) / 4
    } ?: 0f
}

fun Float.truncateTo2Decimals(): Float {
    // Int conversion truncates toward zero, so 1.239 becomes 1.23 and -1.239 becomes -1.23.
    return (this * 100).toInt() / 100.0f
}
