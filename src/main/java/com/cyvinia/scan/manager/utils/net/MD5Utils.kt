/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hexadecimal text.
 */
package com.cyvinia.scan.manager.utils.net

import java.security.MessageDigest

fun String.md5(): String {
    val md5 = MessageDigest.getInstance("MD5")
    val digest = md5.digest(this.toByteArray()).hex().lowercase()

    return digest
}

private fun ByteArray.hex(): String {
    // Each byte becomes two zero-padded hex digits, so a 16-byte digest gives 32 characters.
    return joinToString("") { "%02X".format(it) }
}
