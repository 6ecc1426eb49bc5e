package com.peldelia.emp.client.core.nativemodel.baseui;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeCheckBox widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeCheckBox extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeCheckBox(BaseActivity context) {
        super(context);
    }
}
