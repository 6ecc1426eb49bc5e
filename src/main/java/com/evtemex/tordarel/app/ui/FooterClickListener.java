/*
 * The footer button of QOfficeResultUI's list. Each tap calls loadOffices again; this listener
 * keeps no page count of its own.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** "More" loads the next page of offices. */
class FooterClickListener implements View.OnClickListener {
    private final QOfficeResultUI ui;

    FooterClickListener(QOfficeResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.loadOffices();
    }
}
