/*
 * Each run advances the banner and posts itself again, so the loop lasts until this instance is
 * removed from the handler.
 */
package com.evtemex.tordarel.app.ui;

/** Turns the banner one page every 4 seconds. */
class BannerAutoScrollTask implements Runnable {
    private final HomeUI ui;

    BannerAutoScrollTask(HomeUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.scrollToNextBanner();
        ui.handler.postDelayed(this, 4000L);
    }
}
