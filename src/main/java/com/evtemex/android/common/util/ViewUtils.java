/*
 * GONE also removes the view from the layout, not just from sight.
 */
package com.evtemex.android.common.util;

import android.app.Activity;
import android.view.View;

/** Hides views by id. */
public final class ViewUtils {
    public static void hide(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.GONE);
    }
}
