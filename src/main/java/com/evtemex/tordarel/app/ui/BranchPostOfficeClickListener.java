/*
 * Click listener on the post office row of the office map's type filter; it toggles slot 0 of
 * typeFilterDraft.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.talvilix.tordarel.android.R;

/** Ticks or clears the post office type in the type filter being edited. */
class BranchPostOfficeClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;
    private final ImageView icon;

    BranchPostOfficeClickListener(QOfficeMapResultUI ui, ImageView icon) {
        this.ui = ui;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        // Slot 0 belongs to post offices. A tap on an unticked row stores true and shows
        // select_checked, and a second tap restores false and select_normal.
        boolean ticked = !ui.typeFilterDraft[0];
        ui.typeFilterDraft[0] = ticked;
        icon.setImageResource(ticked ? R.drawable.select_checked : R.drawable.select_normal);
    }
}
