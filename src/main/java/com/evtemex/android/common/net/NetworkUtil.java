/*
 * Forwards to the lib NetworkUtil; isAvailable returns exactly what isNetworkAvailable returns.
 */
package com.evtemex.android.common.net;

import android.content.Context;

/** Tells whether the device has a connected network (see lib.net.NetworkUtil). */
public final class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return com.evtemex.android.lib.net.NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }
}
