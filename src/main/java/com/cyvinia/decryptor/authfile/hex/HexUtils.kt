/*
 * Converts hex strings to byte arrays and back, two lowercase characters per byte.
 */
package com.cyvinia.decryptor.authfile.hex

fun hexToBytes(hex: String): ByteArray {
    check(hex.length % 2 == 0) { "Must have an even length" }
    return hex.chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun bytesToHex(bytes: ByteArray): String =
    bytes.joinToString(separator = "") { eachByte ->
        "%02x".format(eachByte)
    }
