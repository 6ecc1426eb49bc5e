/*
 * Runs showHelloImage on the splash screen it was built for.
 */
package com.evtemex.tordarel.app.ui;

/** After the splash comes the hello picture, if any. */
class SplashDelayRunnable implements Runnable {
    private final SplashUI ui;

    SplashDelayRunnable(SplashUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.showHelloImage();
    }
}
