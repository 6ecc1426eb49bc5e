/*
 * Click handler for the range action of QOfficeMapResultUI.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Opens the range dialog. */
class ViaActionClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;

    ViaActionClickListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        // 103 is an Activity managed-dialog id; the activity's onCreateDialog must build the range
        // dialog for it.
        ui.showDialog(103);
    }
}
