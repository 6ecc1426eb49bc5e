/*
 * show sets VISIBLE and hide sets GONE, which takes the view out of layout rather than just hiding
 * it. An unknown id throws NullPointerException.
 */
package com.evtemex.android.lib.view;

import android.app.Activity;
import android.view.View;

/** Shows and hides views by id. */
public final class ViewUtil {
    public static void show(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.GONE);
    }
}
