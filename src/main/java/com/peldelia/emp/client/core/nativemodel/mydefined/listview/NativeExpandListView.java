package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeExpandListView widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeExpandListView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeExpandListView(BaseActivity context) {
        super(context);
    }
}
