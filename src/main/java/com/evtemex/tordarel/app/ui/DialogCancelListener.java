/*
 * Cancels both background jobs of QOfficeMapResultUI together: the pending office request and the
 * location client.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Cancelling the progress dialog stops locating and drops a pending office query. */
class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final QOfficeMapResultUI ui;

    DialogCancelListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Either job may not have started yet, so each is stopped only when its field is set.
        if (ui.request != null) {
            ui.request.cancel();
        }
        if (ui.locationClient != null) {
            ui.locationClient.stop();
        }
    }
}
