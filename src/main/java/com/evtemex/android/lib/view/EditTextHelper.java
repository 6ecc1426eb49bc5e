/*
 * Both methods look the view up on every call and cast it to TextView, so any TextView subclass
 * with that id works. A missing id throws NullPointerException.
 */
package com.evtemex.android.lib.view;

import android.app.Activity;
import android.widget.TextView;

/** Reads and sets the text of an EditText by id. */
public final class EditTextHelper {
    public static CharSequence getInputText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    public static void setInputText(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
