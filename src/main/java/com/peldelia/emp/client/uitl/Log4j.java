/*
 * Forwards debug text to the framework's Log under the "emp" tag unless a tag is given; a
 * throwable goes out at error level with its stack trace.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

/** Debug output of the framework, through its log. */
public class Log4j {
    public static void debug(String msg) {
        Log.d("emp", msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(Throwable t) {
        Log.e("emp", t.toString(), t);
    }
}
