/*
 * Thin wrappers over android.util.Log: the three level methods pass the caller's tag through,
 * while excaption logs the throwable at warn level under the fixed tag ule.
 */
package com.norvavel.ule.util;

import android.util.Log;

/**
 * The shopping library's log: android.util.Log under the tag "ule" unless one is given.
 */
public class UleLog {
    public static void debug(String tag, String msg) {
        // String.valueOf writes a null message as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void excaption(Throwable e) {
        Log.w("ule", e);
    }
}
