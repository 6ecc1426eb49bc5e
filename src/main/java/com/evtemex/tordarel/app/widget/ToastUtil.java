/*
 * Forwards to util.ToastUtil, so both classes show the same short toast.
 */
package com.evtemex.tordarel.app.widget;

import android.content.Context;

/** Short toasts (see util.ToastUtil). */
public final class ToastUtil {
    public static void show(Context context, int resId) {
        com.evtemex.tordarel.app.util.ToastUtil.show(context, resId);
    }
}
