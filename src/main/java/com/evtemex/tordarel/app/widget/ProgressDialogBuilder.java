/*
 * Factory for ProgressDialog2 with fixed cancel rules; each call returns a new dialog.
 */
package com.evtemex.tordarel.app.widget;

import android.content.Context;

/** Makes the loading dialog: cancelable, not by a touch outside. */
public class ProgressDialogBuilder {
    private final Context context;

    public ProgressDialogBuilder(Context context) {
        this.context = context;
    }

    public ProgressDialog2 create() {
        ProgressDialog2 dialog = new ProgressDialog2(context);
        // The back key still cancels, which fires any OnCancelListener set on the dialog, such as
        // one that cancels the request.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
