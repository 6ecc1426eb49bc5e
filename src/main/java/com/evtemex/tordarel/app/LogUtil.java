/*
 * A single error-level pass-through to AppLog.e, with the tag and message unchanged.
 */
package com.evtemex.tordarel.app;

/** Error log of the profile screens (see AppLog). */
public final class LogUtil {
    public static void e(String tag, String msg) {
        AppLog.e(tag, msg);
    }
}
