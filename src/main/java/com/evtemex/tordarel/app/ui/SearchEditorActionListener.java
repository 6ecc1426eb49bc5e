/*
 * Submits DiscountSearchUI's search for any editor action id and key event alike.
 */
package com.evtemex.tordarel.app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key submits the search. */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final DiscountSearchUI ui;

    SearchEditorActionListener(DiscountSearchUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ui.submitSearch();
        // Returning true marks the action as handled, so the editor's default action doesn't run.
        return true;
    }
}
