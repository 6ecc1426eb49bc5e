/*
 * Broadcast receiver that hands a downloaded picture's page index and file name to HomeUI.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded ad picture (extras "index", "filename") goes onto its banner page. */
class BannerIconReceiver extends BroadcastReceiver {
    private final HomeUI ui;

    BannerIconReceiver(HomeUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without an "index" extra the picture goes to page 0, and a missing "filename" reaches
        // loadBannerImage as null.
        ui.loadBannerImage(intent.getIntExtra("index", 0), intent.getStringExtra("filename"));
    }
}
