/*
 * Downloads and decodes the map picture, then sends it as a MAP_LOADED message to the details
 * screen's handler.
 */
package com.evtemex.tordarel.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtemex.tordarel.app.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Fetches the static map picture of the office and hands it to the details screen's handler. */
class StaticMapFetchTask implements Runnable {
    private final PostOfficeDetailsUI ui;
    private final String url;

    StaticMapFetchTask(PostOfficeDetailsUI ui, String url) {
        this.ui = ui;
        this.url = url;
    }

    @Override
    public void run() {
        // openStream blocks on the network, so this must run off the main thread.
        // try-with-resources closes the stream on every path.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream yields null for data it can't decode, and then no message is sent.
            if (bitmap != null) {
                ui.handler.obtainMessage(StaticMapHandler.MAP_LOADED, bitmap).sendToTarget();
            }
        } catch (IOException e) {
            // A bad URL or read failure is an IOException: it is only logged, and the screen is
            // not told.
            AppLog.warn("StaticMapFetchTask", url + ": " + e);
        }
    }
}
