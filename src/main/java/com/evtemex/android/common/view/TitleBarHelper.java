/*
 * Sets VISIBLE on the view with this id; any view type works.
 */
package com.evtemex.android.common.view;

import android.app.Activity;
import android.view.View;

/** Shows a title bar button. */
public final class TitleBarHelper {
    public static void showButton(Activity activity, int id) {
        activity.findViewById(id).setVisibility(View.VISIBLE);
    }
}
