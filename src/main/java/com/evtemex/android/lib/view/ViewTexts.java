/*
 * Each call finds the TextView by id again and casts it without a check, so a missing or non-text
 * view fails at once. setTextResource lets the view resolve the string id.
 */
package com.evtemex.android.lib.view;

import android.app.Activity;
import android.widget.TextView;

/** Sets and reads the text of a TextView by id. */
public final class ViewTexts {
    public static void setText(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void setTextResource(Activity activity, int id, int resId) {
        ((TextView) activity.findViewById(id)).setText(resId);
    }

    public static CharSequence getText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
