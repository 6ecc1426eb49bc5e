/*
 * Dialog button handler that makes the same default initialisation request that
 * ServiceRequestListener falls back to.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Tries the initialisation again after the no-network message. */
class SplashRetryListener implements DialogInterface.OnClickListener {
    private final SplashUI ui;

    SplashRetryListener(SplashUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.requestServicesWithDefault();
    }
}
