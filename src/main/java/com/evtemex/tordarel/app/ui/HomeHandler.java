/*
 * Takes the BANNER_LOADED message and hands its parts to HomeUI: the ad list goes in first, then
 * the pictures are populated.
 */
package com.evtemex.tordarel.app.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.evtemex.tordarel.app.net.service.UiHandler;

import java.util.List;

/** Shows the banner once BannerLoadTask loaded it: message obj = {Bitmap[] pictures, List ads}. */
class HomeHandler extends UiHandler {
    static final int BANNER_LOADED = 1;
    private final HomeUI ui;

    HomeHandler(HomeUI ui) {
        this.ui = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages for a finishing screen, and any other what value, are ignored.
        if (msg.what == BANNER_LOADED && !ui.isFinishing()) {
            Object[] loaded = (Object[]) msg.obj;
            // adMessages is set before populateBanner, so it already holds the new ads when the
            // banner is built.
            ui.adMessages = (List) loaded[1];
            ui.populateBanner((Bitmap[]) loaded[0]);
        }
    }
}
