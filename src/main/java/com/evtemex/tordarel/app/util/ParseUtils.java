/*
 * Number helper with one static method that never throws on bad text.
 */
package com.evtemex.tordarel.app.util;

/** Lenient number parsing. */
public final class ParseUtils {
    /** The number in the text, or the fallback for null, blank or unparsable text. */
    public static Float parseFloat(String text, Float fallback) {
        try {
            // trim lets " 1.5 " parse as 1.5. Blank text fails to parse and so returns the
            // fallback.
            return text == null ? fallback : Float.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
