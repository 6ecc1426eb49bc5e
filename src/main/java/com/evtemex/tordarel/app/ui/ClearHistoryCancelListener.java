/*
 * Negative button of the clear-history dialog: the history is left as it is, and the screen
 * argument is not kept.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Keeps the history: the clear dialog just closes. */
class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
    ClearHistoryCancelListener(QPostMailHistoryUI ui) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
