/*
 * Positive button of the leave dialog: finishing PasswdSetUI throws the form away, and no result
 * is set here.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Leaves the registration or reset form. */
class CancelConfirmListener implements DialogInterface.OnClickListener {
    private final PasswdSetUI ui;

    CancelConfirmListener(PasswdSetUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.finish();
    }
}
