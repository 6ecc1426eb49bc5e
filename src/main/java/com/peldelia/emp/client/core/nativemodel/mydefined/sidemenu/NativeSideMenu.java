package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeSideMenu widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeSideMenu extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeSideMenu(BaseActivity context) {
        super(context);
    }
}
