/*
 * Encrypts and decrypts text with AES under a key derived from a string. Both directions use the
 * same derivation, mode and Base64 flags, so a value decrypts only with the exact key string that
 * encrypted it.
 */
package com.tordarel.slidetablayoutlibrary.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the plug-in's stored values, Base64 text; the 128-bit key is taken
 * from the SHA-256 of the key string. A value that can't be decrypted reads as "".
 */
public class AESUtil {
    private static SecretKeySpec key(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are used, which gives a 128-bit key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key));
            // NO_WRAP keeps the Base64 on one line, and decrypt reads it with the same flag.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(key));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A wrong key, malformed Base64 or null input all end here, so a failure cannot be
            // told apart from an empty plaintext.
            return "";
        }
    }
}
