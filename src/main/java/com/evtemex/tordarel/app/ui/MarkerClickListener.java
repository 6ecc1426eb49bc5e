/*
 * Click handler on the marker bubble that opens the selected office's details through
 * openOfficeDetail.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** The marker's bubble opens the office's details. */
class MarkerClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;

    MarkerClickListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.openOfficeDetail();
    }
}
