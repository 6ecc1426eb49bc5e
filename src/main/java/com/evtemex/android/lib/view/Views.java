/*
 * find uses type.cast, so a view of another class throws ClassCastException and an unknown id
 * yields null. show throws on an unknown id.
 */
package com.evtemex.android.lib.view;

import android.app.Activity;
import android.view.View;

/** Finds and shows views by id. */
public final class Views {
    public static void show(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static <T extends View> T find(Activity activity, int id, Class<T> type) {
        return type.cast(activity.findViewById(id));
    }
}
