/*
 * Runs hideLetterOverlay on the screen it was built for. As a Runnable, it can be posted to a
 * handler or view.
 */
package com.evtemex.tordarel.app.ui;

/** Hides the letter overlay. */
class QPccMultiHideLetterTask implements Runnable {
    private final QPccMultiUI ui;

    QPccMultiHideLetterTask(QPccMultiUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.hideLetterOverlay();
    }
}
