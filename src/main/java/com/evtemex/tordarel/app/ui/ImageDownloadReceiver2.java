/*
 * Broadcast receiver for DiscountUI. It reads "ARG_IMAGEURL" and "RESULT_FILENAME" from each
 * broadcast and passes both, in that order, to applyDownloadedImage, with no filtering of its own.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded discount picture goes to the rows waiting for its URL. */
class ImageDownloadReceiver2 extends BroadcastReceiver {
    private final DiscountUI ui;

    ImageDownloadReceiver2(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ui.applyDownloadedImage(intent.getStringExtra("ARG_IMAGEURL"), intent.getStringExtra("RESULT_FILENAME"));
    }
}
