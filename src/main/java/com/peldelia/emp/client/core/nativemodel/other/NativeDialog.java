package com.peldelia.emp.client.core.nativemodel.other;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The NativeDialog widget model of page scripts, as ModelFactory creates it; its view and methods are not
 *  written yet (issue 4), so it shows nothing. */
public class NativeDialog extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeDialog(BaseActivity context) {
        super(context);
    }

    private String dialogType;

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }
}
