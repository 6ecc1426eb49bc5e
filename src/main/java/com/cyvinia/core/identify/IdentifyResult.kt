/*
 * Holds one identification outcome; every field defaults, so an empty result is UNKNOWN with no
 * code.
 */
package com.cyvinia.core.identify

data class IdentifyResult(
    val code: String = "",
    val subCode: String = "",
    val result: IdentityType = IdentityType.UNKNOWN,
    val debugInfo: IdentifyInfo? = null,
    val ext: Map<String, String> = emptyMap(),
    val rawData: ByteArray? = null,
)
