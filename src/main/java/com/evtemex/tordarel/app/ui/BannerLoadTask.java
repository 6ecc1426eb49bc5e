/*
 * Background runnable whose results reach the main thread only through a BANNER_LOADED message on
 * HomeUI's handler.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.data.AppRepository;

/**
 * Loads the banner off the main thread: the pictures under assets/bannerimgs and the ad messages
 * (the messages of app code "AD"), then hands both to the home handler.
 */
class BannerLoadTask implements Runnable {
    static final String AD_APP_CODE = "AD";
    private final HomeUI ui;

    BannerLoadTask(HomeUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        // The payload order is fixed: element 0 holds the asset banners and element 1 holds the ad
        // messages, and the handler reading BANNER_LOADED gets them in that order.
        Object[] loaded = {ui.loadAssetBanners(), AppRepository.getMessages(AD_APP_CODE, null, ui.getApplicationContext())};
        ui.handler.obtainMessage(HomeHandler.BANNER_LOADED, loaded).sendToTarget();
    }
}
