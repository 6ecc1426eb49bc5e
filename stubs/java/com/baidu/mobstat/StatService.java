package com.baidu.mobstat;

import android.content.Context;

/** Stand-in for the Baidu statistics SDK: marks statistics as started; sends nothing. */
public class StatService {
    static boolean started;

    public static void start(Context context) { started = true; }
}
