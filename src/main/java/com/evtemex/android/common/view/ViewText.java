/*
 * The int overload takes a string resource id. An id that is not a string resource throws, and a
 * missing view id throws NullPointerException.
 */
package com.evtemex.android.common.view;

import android.app.Activity;
import android.widget.TextView;

/** Sets the text of a TextView by id, from a string or a string resource. */
public final class ViewText {
    public static void setText(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void setText(Activity activity, int id, int resId) {
        ((TextView) activity.findViewById(id)).setText(resId);
    }
}
