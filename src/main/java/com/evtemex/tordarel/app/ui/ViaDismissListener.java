/*
 * When the range dialog closes, compares the range picked in it with the range last applied.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Closing the range dialog queries again when another range was picked. */
class ViaDismissListener implements DialogInterface.OnDismissListener {
    private final QOfficeMapResultUI ui;

    ViaDismissListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing without a new pick, for example by tapping the applied range again, starts no
        // query.
        if (ui.selectedRange != ui.appliedRange) {
            ui.startQuery();
        }
    }
}
