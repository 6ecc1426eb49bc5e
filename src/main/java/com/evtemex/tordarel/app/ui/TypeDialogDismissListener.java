/*
 * Runs when the type dialog closes and compares the flags edited in it with the ones in use. Only
 * when they differ are the edits copied over and a new query started.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import java.util.Arrays;

/** Closing the type dialog applies the edited filter and queries again when it changed. */
class TypeDialogDismissListener implements DialogInterface.OnDismissListener {
    private final QOfficeMapResultUI ui;

    TypeDialogDismissListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!Arrays.equals(ui.typeFilter, ui.typeFilterDraft)) {
            // The copy is made in place, so typeFilter keeps the same array object. The draft must
            // be at least as long as typeFilter.
            System.arraycopy(ui.typeFilterDraft, 0, ui.typeFilter, 0, ui.typeFilter.length);
            ui.startQuery();
        }
    }
}
