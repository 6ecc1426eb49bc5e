/*
 * Button model that keeps all label behaviour and only swaps the native view for a platform
 * button.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.Gravity;
import android.widget.Button;

import com.peldelia.emp.client.core.BaseActivity;

/** A button: a label shown as a native button (type "emp-button"); its text is centred. */
public class NativeButton extends NativeLabel {
    private static final long serialVersionUID = 1L;

    public NativeButton(BaseActivity context) {
        super(context);
        default_hAlign = Gravity.CENTER_HORIZONTAL;
        setType("emp-button");
    }

    @Override
    public void creatUi() {
        Button button = new Button(context);
        // Turns off the platform's default upper-casing, so the label shows as written.
        button.setAllCaps(false);
        setNativeWidget(button);
    }
}
