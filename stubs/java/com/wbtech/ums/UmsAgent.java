package com.wbtech.ums;

import android.content.Context;

/** Stand-in for the UMS statistics SDK: counts resumed and paused pages; sends nothing. */
public class UmsAgent {
    static int resumed, paused;

    public static void onResume(Context context) { resumed++; }

    public static void onPause(Context context) { paused++; }
}
