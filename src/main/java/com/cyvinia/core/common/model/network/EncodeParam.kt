/*
 * Immutable encoding settings; model defaults to NORMAL and focusOffset to zero.
 */
package com.cyvinia.core.common.model.network

data class EncodeParam(
    val unit: Float,
    val scale: Float,
    val dpi: Float,
    val model: IdentifyGroupModel = IdentifyGroupModel.NORMAL,
    val stdUnit: Float,
    val focusOffset: Float = 0f
)
