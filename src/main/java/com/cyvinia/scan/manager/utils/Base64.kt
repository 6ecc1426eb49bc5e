/*
 * JDK MIME decoding skips characters outside the alphabet, such as line breaks.
 */
package com.cyvinia.scan.manager.utils

/**
 * Base64 text (standard alphabet, padded, line breaks allowed) to bytes.
 */
internal object Base64 {
    fun decodeFromBase64(text: String): ByteArray = java.util.Base64.getMimeDecoder().decode(text)
}
