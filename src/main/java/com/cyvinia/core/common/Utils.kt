/*
 * Turns flat float buffers from a decoder into BlockInfo records. dataToBlocks walks blockNumber
 * blocks and reads 24 floats, or twelve points, per block from lineMsgFloatArray: points 0 to 7
 * form four lines, and point 8 selects the block's corner. Cell points come from
 * cellInfoFloatArray, sliced by the cumulative point indices in blockPointIndexList. A block whose
 * center lies within half a cell of an earlier kept block is dropped, so the output keeps input
 * order and its indices may skip values. The private helpers pair floats into points and measure
 * line length.
 */
package com.cyvinia.core.common

import com.cyvinia.core.common.model.decode.BlockInfo
import com.cyvinia.core.common.model.decode.Line
import com.cyvinia.core.common.model.decode.Pt
import kotlin.math.pow

object Utils {
    fun dataToBlocks(
        blockNumber: Int,
        lineMsgFloatArray: FloatArray,
        blockPointIndexList: List<Long>,
        cellInfoFloatArray: List<Float>
    ): List<BlockInfo> {
        val readBlockList = mutableListOf<BlockInfo>()
        val centerList = mutableListOf<Pt>()
        for (index in 0 until blockNumber) {
            // 获取到固定标识的四条线
            val lineInfo = lineMsgFloatArray.toList().subList(24 * index, 24 * (index + 1)).getCellInfo()
            // lineInfo holds the twelve points from this block's 24 floats, and only points 0 to 8
            // are read; an array shorter than 24 * (index + 1) floats throws
            // IndexOutOfBoundsException.
            val lineList = mutableListOf<Line>()
            lineList.add(Line(lineInfo[0], lineInfo[1]))
            lineList.add(Line(lineInfo[2], lineInfo[3]))
            lineList.add(Line(lineInfo[4], lineInfo[5]))
            lineList.add(Line(lineInfo[6], lineInfo[7]))
            // cellSize is the length of the first line, and half of it is the radius used both for
            // duplicate detection and for corner matching.
            val cellSize = lineList[0].distance()
            val points = lineInfo[8]
            //记录中心点，避免同一块被重复添加
            val centerPoint = Pt((lineInfo[0].y + lineInfo[3].y) / 2, (lineInfo[0].x + lineInfo[3].x) / 2)
            // Counts earlier kept centers closer than half a cell; any hit marks this block as a
            // repeat and skips it.
            var count = 0
            for (pt in centerList) {
                if (Line(centerPoint, pt).distance() < cellSize / 2) {
                    count = count + 1
                }
            }
            if (count == 0) {
                var rect = lineInfo[0]
                // Keeps the last of points 0, 1, 3 and 5 that lies within half a cell of point 8,
                // and falls back to point 0 when none does.
                for (ptIndex in listOf(0, 1, 3, 5)) {
                    if (Line(points, lineInfo[ptIndex]).distance() < cellSize / 2) {
                        rect = lineInfo[ptIndex]
                    }
                }
                // blockPointIndexList holds cumulative end indices counted in points, so with [3,
                // 7] block 1 reads floats 6 to 13 and gets four cell points; the list needs at
                // least blockNumber entries.
                val startIndex = if (index == 0) 0 else blockPointIndexList[index - 1].toInt()
                val indexOfEnd = blockPointIndexList[index].toInt()
                val cellPoint = cellInfoFloatArray.subList(startIndex * 2, indexOfEnd * 2).getCellInfo()
                readBlockList.add(
                    BlockInfo(
                        index,
                        rect,
                        cellPoint,
                        lineList
                    )
                )
                // Only kept blocks record a center, so later duplicates are compared against kept
                // blocks alone.
                centerList.add(centerPoint)
            }
        }
        return readBlockList
    }

    /**
     * Pairs consecutive floats as (x, y) and drops an odd trailing float.
     */
    private fun List<Float>.getCellInfo(): List<Pt> {
        val point: MutableList<Pt> = mutableListOf()
        for (index in 0 until size / 2) {
            point.add(Pt(this[2 * index], this[2 * index + 1]))
        }
        return point
    }

    /**
     * Euclidean length from start to end, computed in Double.
     */
    private fun Line.distance(): Double {
        return kotlin.math.sqrt((start.x - end.x).toDouble().pow(2) + (start.y - end.y).toDouble().pow(2))
    }
}
