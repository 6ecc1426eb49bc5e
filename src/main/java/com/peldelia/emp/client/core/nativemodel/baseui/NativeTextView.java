/*
 * A plain TextView that can only be built from a BaseActivity and adds nothing else.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;

/** The text view of a label. */
public class NativeTextView extends TextView {
    public NativeTextView(BaseActivity context) {
        super(context);
    }
}
