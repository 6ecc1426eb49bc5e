/*
 * Receives a broadcast whose extras carry a picture's URL and its downloaded file name, and passes
 * both to DiscountListUI.setItemImage.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded discount picture goes to the rows waiting for its URL. */
class ScanSearchTask extends BroadcastReceiver {
    private final DiscountListUI ui;

    ScanSearchTask(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra yields null for a missing extra, and setItemImage gets that null as it
        // is.
        ui.setItemImage(intent.getStringExtra("ARG_IMAGEURL"), intent.getStringExtra("RESULT_FILENAME"));
    }
}
