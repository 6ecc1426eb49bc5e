/*
 * Calls SplashUI.goToMain when run. Any delay comes from whoever posts it.
 */
package com.evtemex.tordarel.app.ui;

/** After the hello picture comes the main screen. */
class HelloDelayRunnable implements Runnable {
    private final SplashUI ui;

    HelloDelayRunnable(SplashUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.goToMain();
    }
}
