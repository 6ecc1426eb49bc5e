package com.peldelia.emp.client.core.nativemodel.other;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeInit widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeInit extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeInit(BaseActivity context) {
        super(context);
    }
}
