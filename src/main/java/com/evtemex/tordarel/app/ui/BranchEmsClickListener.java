/*
 * Click listener on the EMS row of the office map's type filter; it toggles slot 2 of
 * typeFilterDraft.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.talvilix.tordarel.android.R;

/** Ticks or clears the EMS type in the type filter being edited. */
class BranchEmsClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;
    private final ImageView icon;

    BranchEmsClickListener(QOfficeMapResultUI ui, ImageView icon) {
        this.ui = ui;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped first and the icon drawn from the new value, so the tick matches the
        // draft only if both matched before the click.
        boolean ticked = !ui.typeFilterDraft[2];
        ui.typeFilterDraft[2] = ticked;
        icon.setImageResource(ticked ? R.drawable.select_checked : R.drawable.select_normal);
    }
}
