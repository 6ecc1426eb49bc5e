package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeDragGridView widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeDragGridView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeDragGridView(BaseActivity context) {
        super(context);
    }
}
