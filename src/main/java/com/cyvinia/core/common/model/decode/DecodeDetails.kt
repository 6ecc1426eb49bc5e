/*
 * Groups a decode's kept blocks with the counts and sizes the caller supplies.
 */
package com.cyvinia.core.common.model.decode

data class DecodeDetails(
    val cellLen: Int,
    val blocks: List<BlockInfo>,
    val axisLen: Int,
    val readBlockSize: Int,
    val cellAvgSize: Float
)
