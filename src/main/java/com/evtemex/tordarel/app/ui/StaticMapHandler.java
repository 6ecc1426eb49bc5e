/*
 * Delivers a fetched map bitmap to PostOfficeDetailsUI on the main thread.
 */
package com.evtemex.tordarel.app.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the fetched static map on the details screen. */
class StaticMapHandler extends Handler {
    static final int MAP_LOADED = 1;
    private final PostOfficeDetailsUI ui;

    StaticMapHandler(PostOfficeDetailsUI ui) {
        // The main looper makes handleMessage run on the UI thread, whatever thread sent the
        // message.
        super(Looper.getMainLooper());
        this.ui = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored, and a screen that is finishing doesn't get the map.
        if (msg.what == MAP_LOADED && !ui.isFinishing()) {
            ui.showStaticMap((Bitmap) msg.obj);
        }
    }
}
