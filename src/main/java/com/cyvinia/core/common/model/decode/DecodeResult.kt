package com.cyvinia.core.common.model.decode

/**
 * The generated equals compares codeByte and rawData by array reference, not by content.
 */
data class DecodeResult(
    val code: String = "",
    val subCode: String = "",
    var decodeDetails: DecodeDetails? = null,
    var inputMat: ByteMat? = null,
    val ext: Map<String, String> = emptyMap(),

    val codeByte: ByteArray? = null, // (nullable 을 담은 변수이다.)
    val rawData: ByteArray? = null, // (nullable 을 담은 변수이다.)
)
