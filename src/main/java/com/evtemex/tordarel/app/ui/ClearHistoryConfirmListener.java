/*
 * Positive button of the clear-history dialog.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.db.AppRepository;

/** Clears the mail history, stored and shown. */
class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
    private final QPostMailHistoryUI ui;

    ClearHistoryConfirmListener(QPostMailHistoryUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored records are cleared before the screen's list, so both end up empty.
        AppRepository.clearHistory(ui);
        ui.clearHistory();
    }
}
