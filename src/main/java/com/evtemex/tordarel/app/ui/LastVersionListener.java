/*
 * Cancel handler for the version check dialog; when updateRequest is null there is no request to
 * stop, so the cancel does nothing.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Cancelling the version check drops its answer. */
class LastVersionListener implements DialogInterface.OnCancelListener {
    private final MoreUI ui;

    LastVersionListener(MoreUI ui) {
        this.ui = ui;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (ui.updateRequest != null) {
            ui.updateRequest.cancel();
        }
    }
}
