package com.peldelia.emp.client.core;

import android.content.res.Resources;

/** Constants of the device the framework runs on. */
public class Constants {
    /** the screen's density class (DisplayMetrics.DENSITY_*) */
    public static final int DPI_CODE = Resources.getSystem().getDisplayMetrics().densityDpi;
}
