/*
 * The No button of MainUI's exit dialog. The screen passed in is not kept; only the dialog is
 * dismissed.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Stays in the app: the exit dialog just closes. */
class ExitNegativeListener implements DialogInterface.OnClickListener {
    ExitNegativeListener(MainUI ui) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
