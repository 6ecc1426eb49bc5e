/*
 * Builds its layout in code rather than from XML: a horizontal row with an indeterminate spinner
 * and a text view. Callers set and read the text through the two accessors, which can run at any
 * time after construction.
 */
package com.evtemex.tordarel.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A loading dialog: a spinner and a line of text. */
public class ProgressDialog2 extends Dialog {
    private final TextView text;

    public ProgressDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These paddings are raw pixels, not density-scaled, so they look smaller on dense
        // screens.
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        // Left padding only, to space the text away from the spinner.
        text.setPadding(24, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }

    public void setLoadingText(CharSequence loadingText) {
        text.setText(loadingText);
    }

    public CharSequence getLoadingText() {
        return text.getText();
    }
}
