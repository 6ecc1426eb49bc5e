package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeViewPager widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeViewPager extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeViewPager(BaseActivity context) {
        super(context);
    }
}
