/*
 * The Yes button of MainUI's exit dialog. It finishes MainUI, the screen that showed the dialog.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Leaves the app from the exit dialog. */
class ExitPositiveListener implements DialogInterface.OnClickListener {
    private final MainUI ui;

    ExitPositiveListener(MainUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.finish();
    }
}
