package com.peldelia.emp.client.core.nativemodel.baseui;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeMap widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeMap extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeMap(BaseActivity context) {
        super(context);
    }
}
