/*
 * Constructing one installs it for the whole process and remembers the handler it replaced. Each
 * uncaught exception becomes one .log file named by the crash time, and the exception then goes on
 * to the replaced handler.
 */
package com.evtemex.tordarel.app.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Becomes the default handler of uncaught exceptions: it writes the stack trace into
 * files/crash/ (for CrashUploader), then hands the exception to the handler before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File dir;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        dir = crashDir(context);
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // previous must be read before this line; otherwise it would point at this object and
        // recurse without end.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static File crashDir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        dir.mkdirs();
        // The file name is the crash time in milliseconds plus ".log". A failed write is swallowed
        // so that the previous handler is still called.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".log")))) {
            error.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
