/*
 * Computes MD5 digests and renders them as two hex digits per byte: strings are hashed over their
 * UTF-8 bytes, and files are streamed through in 8 KiB chunks.
 */
package com.peldelia.emp.client.uitl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 digests as hex: MD5 in upper case, MD5YX and a file's digest in lower case ("" for a file
 *  that can't be read). */
public class MD5Util {
    private static String hex(byte[] digest) {
        StringBuilder b = new StringBuilder();
        // Masking with 0xff keeps negative bytes positive, so -1 prints as "ff" rather than a
        // sign-extended value; each byte gives exactly two characters, 32 in all.
        for (byte d : digest) b.append(String.format("%02x", d & 0xff));
        return b.toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this path is not expected; it turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            // Any failure, including a missing file or a null file, reads as "", which never
            // equals a real digest.
            return "";
        }
    }

    public static String MD5(String s) {
        return hex(md5(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    public static String MD5YX(String s) {
        return hex(md5(s.getBytes(StandardCharsets.UTF_8)));
    }
}
