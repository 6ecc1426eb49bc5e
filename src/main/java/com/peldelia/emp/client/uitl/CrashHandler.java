/*
 * Installs one shared handler as the default for uncaught exceptions and remembers the handler it
 * replaces, so it can pass each crash on after logging it.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.debug.Log;

/** Logs an uncaught exception of the app with its stack, then hands it on to the handler that was
 *  there before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;
    private App app;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, App app) {
        this.context = context;
        this.app = app;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again doesn't save this handler as its own predecessor, which would make it
        // call itself forever.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("crash", "uncaught in " + t.getName() + " of " + (context == null ? "?" : context.getPackageName()), e);
        // With no earlier handler, the exception is only logged and nothing more is done with it.
        if (previous != null) previous.uncaughtException(t, e);
    }
}
