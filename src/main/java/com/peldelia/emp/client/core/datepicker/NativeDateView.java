package com.peldelia.emp.client.core.datepicker;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeDateView widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeDateView extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeDateView(BaseActivity context) {
        super(context);
    }
}
