/*
 * Bound to the main looper whatever thread constructs it, so posted work always runs on the UI
 * thread.
 */
package com.evtemex.tordarel.app.net.service;

import android.os.Handler;
import android.os.Looper;

/** A handler of the main thread, for work a screen posts to itself. */
public class UiHandler extends Handler {
    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
