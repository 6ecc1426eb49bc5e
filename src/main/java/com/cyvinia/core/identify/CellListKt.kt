/*
 * Flattens decoded cell blocks into one point list, and rebuilds points from an interleaved x,y
 * float array.
 */
package com.cyvinia.core.identify

import com.cyvinia.core.common.model.decode.DecodeDetails
import com.cyvinia.core.common.model.decode.Pt

/**
 * 本地工具扩展
 *
 * 将嵌套的点位列表平铺为一维列表。
 */
fun DecodeDetails.cellList(): List<Pt> {
    return blocks.flatMap { it.cells }
}

/**
 * 将扁平点位数组转换为点位对象列表。
 *
 * @param cellBlob 点位数组，格式为 x0,y0,x1,y1...
 * @return 转换后的点位列表
 */
fun toPoints(cellBlob: FloatArray): List<Pt> {
    // Integer division drops an odd trailing value, so a 5-element array yields 2 points.
    val count = cellBlob.size / 2
    val result = ArrayList<Pt>(count)
    for (index in 0 until count) {
        result.add(Pt(cellBlob[index * 2], cellBlob[index * 2 + 1]))
    }
    return result
}
