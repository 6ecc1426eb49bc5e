/*
 * Handles a tap on one option of the range dialog built by QOfficeMapResultUI. It stores the value
 * 3 in selectedRange, which ViaDismissListener compares when the dialog closes.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.talvilix.tordarel.android.R;

/** Picks 3 km as the search range: its icon is ticked, the others cleared. */
class ViaTwoClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;
    private final View dialogView;
    private final ImageView icon;

    ViaTwoClickListener(QOfficeMapResultUI ui, View dialogView, ImageView icon) {
        this.ui = ui;
        this.dialogView = dialogView;
        this.icon = icon;
    }

    @Override
    public void onClick(View v) {
        // Clears every option icon in the dialog view first, so only this icon ends up ticked.
        ui.resetViaIcons(dialogView);
        icon.setImageResource(R.drawable.shuru_sel);
        // Only the pending pick changes here; the query waits until the dialog is closed.
        ui.selectedRange = 3;
    }
}
