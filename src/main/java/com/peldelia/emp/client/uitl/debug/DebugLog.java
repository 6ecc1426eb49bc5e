/*
 * Collects timing marks, each holding the milliseconds since the previous mark, and prints them in
 * one batch. println always clears the list but prints only in debug mode. Both methods are
 * synchronized over the shared static state.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.debug.Log;

import java.util.ArrayList;
import java.util.List;

/** Timing marks of a page load, printed to the debug log. */
public class DebugLog {
    private static final List<String> marks = new ArrayList<>();
    /**
     * Starts at class load, so the first mark measures from the class's first use.
     */
    private static long last = System.currentTimeMillis();

    public static synchronized void timestamp(String tag) {
        long now = System.currentTimeMillis();
        marks.add(tag + ": +" + (now - last) + "ms");
        last = now;
    }

    public static synchronized void println() {
        if (Log.isDebug()) for (String m : marks) Log.d("timestamp", m);
        marks.clear();
    }
}
