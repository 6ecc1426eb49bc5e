/*
 * Wraps android.util.Log so that debug and info output appear only when GlobalManager.logLevel is
 * at or below that priority; errors are always written.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.GlobalManager;

/**
 * The framework's log: android.util.Log filtered by the client's log level (GlobalManager.logLevel,
 * android's priorities: 2 verbose .. 6 error; the default 7 keeps only errors).
 */
public class Log {
    public static boolean isDebug() {
        return GlobalManager.logLevel <= android.util.Log.DEBUG;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug()) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (GlobalManager.logLevel <= android.util.Log.INFO) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        // Errors ignore the log level.
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }
}
