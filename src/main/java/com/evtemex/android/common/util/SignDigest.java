/*
 * Hashes the text's UTF-8 bytes with MD5 and writes each of the 16 bytes as two hex digits, giving
 * 32 characters. A null text throws NullPointerException.
 */
package com.evtemex.android.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The digest that signs login data handed to plug-ins: MD5 of the UTF-8 text, lower-case hex. */
public final class SignDigest {
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // For a byte, %02x formats the unsigned value, so -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
