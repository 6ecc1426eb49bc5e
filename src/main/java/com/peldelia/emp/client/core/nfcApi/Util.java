/*
 * Byte-to-text helpers used for NFC data.
 */
package com.peldelia.emp.client.core.nfcApi;

/** NFC helpers. */
public class Util {
    /** the bytes as upper-case hex, two digits each */
    public static String ByteArrayToHexString(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // Masking with 0xff makes each byte unsigned, so -1 gives FF.
        for (byte b : bytes) s.append(String.format("%02X", b & 0xff));
        return s.toString();
    }
}
