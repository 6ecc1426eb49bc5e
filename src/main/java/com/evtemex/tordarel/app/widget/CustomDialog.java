/*
 * A dialog whose whole content is the view given by the caller.
 */
package com.evtemex.tordarel.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog without title that shows the given view, in the given theme. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, View view) {
        // Theme 0 lets Dialog use the context's default dialog theme.
        this(context, 0, view);
    }

    public CustomDialog(Context context, int theme, View view) {
        super(context, theme);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
