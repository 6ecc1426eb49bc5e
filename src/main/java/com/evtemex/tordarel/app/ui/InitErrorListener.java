/*
 * Button of SplashUI's init error dialog. Any button finishes SplashUI, since which is not
 * checked.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Leaves the app after the init error. */
class InitErrorListener implements DialogInterface.OnClickListener {
    private final SplashUI ui;

    InitErrorListener(SplashUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.finish();
    }
}
