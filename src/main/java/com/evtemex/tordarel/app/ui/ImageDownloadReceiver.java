/*
 * Broadcast receiver for DiscountDetailUI. It reads the picture's URL and the name of the file it
 * was saved to from the intent and passes both to setDownloadedImage.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded discount picture goes into the detail view. */
class ImageDownloadReceiver extends BroadcastReceiver {
    private final DiscountDetailUI ui;

    ImageDownloadReceiver(DiscountDetailUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ui.setDownloadedImage(intent.getStringExtra("ARG_IMAGEURL"), intent.getStringExtra("RESULT_FILENAME"));
    }
}
