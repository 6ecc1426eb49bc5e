/*
 * A decoded block: its input index, corner point, cell points and four lines.
 */
package com.cyvinia.core.common.model.decode

data class BlockInfo(
    val index: Int,
    val coordinate: Pt,
    val cells: List<Pt>,
    val lines: List<Line>
)
