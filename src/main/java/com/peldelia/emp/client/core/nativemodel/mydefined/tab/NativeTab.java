package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeTab widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeTab extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeTab(BaseActivity context) {
        super(context);
    }
}
