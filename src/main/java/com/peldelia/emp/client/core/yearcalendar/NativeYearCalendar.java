package com.peldelia.emp.client.core.yearcalendar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeYearCalendar widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeYearCalendar extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeYearCalendar(BaseActivity context) {
        super(context);
    }
}
