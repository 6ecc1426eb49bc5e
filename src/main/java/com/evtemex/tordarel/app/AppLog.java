/*
 * Static shims over android.util.Log. debug and log forward to d, and error forwards to e. Every
 * message passes through String.valueOf, so a null message is logged as the text "null" and Log
 * never receives null.
 */
package com.evtemex.tordarel.app;

import android.util.Log;

/** The host's log: every level goes to android.util.Log under the caller's tag. */
public final class AppLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
