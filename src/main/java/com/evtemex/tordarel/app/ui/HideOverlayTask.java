/*
 * A Runnable for CitiesUI that only calls hideLetterOverlay, so the call can be posted to run
 * later.
 */
package com.evtemex.tordarel.app.ui;

/** Hides the letter overlay. */
class HideOverlayTask implements Runnable {
    private final CitiesUI ui;

    HideOverlayTask(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.hideLetterOverlay();
    }
}
