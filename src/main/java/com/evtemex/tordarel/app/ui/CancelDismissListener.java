/*
 * The PasswdSetUI argument is not kept; the handler only dismisses the dialog it was called from.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Stays on the form: the leave dialog just closes. */
class CancelDismissListener implements DialogInterface.OnClickListener {
    CancelDismissListener(PasswdSetUI ui) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
