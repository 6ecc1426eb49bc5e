/*
 * Button handler on the office map that restarts locating through the screen's startLocating each
 * time it is tapped.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Locates the user again (or centres the map on the known location). */
class LocateClickListener implements View.OnClickListener {
    private final QOfficeMapResultUI ui;

    LocateClickListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.startLocating();
    }
}
