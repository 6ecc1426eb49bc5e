/*
 * Every method finds the view by id afresh, so a missing id throws NullPointerException. hide uses
 * GONE, which also frees the view's layout space.
 */
package com.evtemex.android.lib.view;

import android.app.Activity;
import android.view.View;

/** Finds, shows and hides views and sets their background. */
public final class ViewHelper {
    public static void show(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.GONE);
    }

    public static void setBackground(Activity activity, int id, int resId) {
        activity.findViewById(id).setBackgroundResource(resId);
    }

    /**
     * type.cast throws ClassCastException for a view of another class, and passes null through
     * when nothing has the id.
     */
    public static <T extends View> T findView(Activity activity, int id, Class<T> type) {
        return type.cast(activity.findViewById(id));
    }
}
