package com.peldelia.emp.client.core.component.seekbar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeSeekBar widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeSeekBar extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeSeekBar(BaseActivity context) {
        super(context);
    }
}
