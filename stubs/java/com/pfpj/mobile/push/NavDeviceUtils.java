package com.pfpj.mobile.push;

import android.content.Context;
import android.view.View;

/** Stand-in for the push SDK's layout helper: the distance in px from a view's bottom edge to the screen's. */
public class NavDeviceUtils {
    public static int getRealHeightMarginScreenBottom(Context context, View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return context.getResources().getDisplayMetrics().heightPixels - (loc[1] + view.getHeight());
    }
}
