/*
 * Dialog button handler that finishes the splash screen. The button that was clicked is not
 * checked.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Leaves the app when there is no network. */
class SplashExitListener implements DialogInterface.OnClickListener {
    private final SplashUI ui;

    SplashExitListener(SplashUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.finish();
    }
}
