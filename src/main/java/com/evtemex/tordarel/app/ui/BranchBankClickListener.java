/*
 * Click listener on the bank row of the office map's type filter; it toggles slot 1 of
 * typeFilterDraft.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.talvilix.tordarel.android.R;

/** Ticks or clears the bank type in the type filter being edited. */
class BranchBankClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;
    private final ImageView icon;

    BranchBankClickListener(QOfficeMapResultUI ui, ImageView icon) {
        this.ui = ui;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        // The icon follows the new flag: false becomes true and shows select_checked, and true
        // becomes false and shows select_normal.
        boolean ticked = !ui.typeFilterDraft[1];
        ui.typeFilterDraft[1] = ticked;
        icon.setImageResource(ticked ? R.drawable.select_checked : R.drawable.select_normal);
    }
}
