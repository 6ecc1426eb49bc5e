/*
 * The id must name a TextView or subclass, or the cast throws.
 */
package com.evtemex.android.common.view;

import android.app.Activity;
import android.widget.TextView;

/** Reads the text of a TextView by id. */
public final class TextFinder {
    public static CharSequence getText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
