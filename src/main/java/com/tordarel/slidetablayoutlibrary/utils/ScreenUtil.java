package com.tordarel.slidetablayoutlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Placeholder of the plug-in bar's screen helper (issue 5) while ScreenUtil.kt beside it is out of
 * the build: only what the EMP client calls. Delete this file when ScreenUtil.kt compiles.
 */
public class ScreenUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final ScreenUtil instance = new ScreenUtil();

        public ScreenUtil getInstance() {
            return instance;
        }
    }

    /** the height (px) of the navigation bar at the screen's bottom: real height less the window's
     *  height and the status bar */
    public int getBottomKeyboardHeight(Context context) {
        DisplayMetrics real = new DisplayMetrics(), dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(real);
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int status = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        return Math.max(0, real.heightPixels - dm.heightPixels - status);
    }
}
