/*
 * Decrypts Base64-encoded AES text with a built-in key and IV.
 */
package com.cyvinia.scan.manager.utils

import com.cyvinia.annotations.InternalCyviniaAPI
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@InternalCyviniaAPI
object Encryptor {
    private const val KEY = "YOUR_AES_KEY_16B"

    private const val IV = "YOUR_AES_IV_16CH"

    /**
     * Decodes the Base64 input and decrypts it with AES/CBC/PKCS5 padding, using the UTF-8 bytes
     * of KEY and IV. The result is built with the platform default charset. Any error is printed
     * and rethrown unchanged.
     */
    fun decrypt(encrypted: String): String {
        try {
            val ivParameterSpec = IvParameterSpec(IV.toByteArray(charset("UTF-8")))
            val skeySpec = SecretKeySpec(KEY.toByteArray(charset("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec)
            val original = cipher.doFinal(Base64.decodeFromBase64(encrypted))
            return String(original)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}
