package com.tencent.bugly.crashreport;

import android.content.Context;

/** Stand-in for the Bugly crash-report SDK: keeps the app id it was started with; reports nothing. */
public class CrashReport {
    static String appId;

    public static void initCrashReport(Context context, String id, boolean debug) { appId = id; }
}
