/*
 * Id-based lookups on an activity. findView and findChildView check the type with Class.cast, so a
 * view of the wrong type throws ClassCastException, while a missing id gives null, because cast
 * passes null through.
 */
package com.evtemex.android.common.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** Finds, shows and hides views and reads their text. */
public final class ViewHelper {
    public static void show(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.GONE);
    }

    public static CharSequence getText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    public static <T extends View> T findView(Activity activity, int id, Class<T> type) {
        return type.cast(activity.findViewById(id));
    }

    public static <T extends View> T findChildView(View parent, int id, Class<T> type) {
        return type.cast(parent.findViewById(id));
    }
}
