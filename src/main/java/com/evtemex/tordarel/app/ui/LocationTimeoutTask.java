/*
 * Runnable that stops the map screen's locating when run; whatever schedules it sets the delay.
 */
package com.evtemex.tordarel.app.ui;

/** No location fix in time, so locating stops. */
class LocationTimeoutTask implements Runnable {
    private final QOfficeMapResultUI ui;

    LocationTimeoutTask(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        ui.stopLocating();
    }
}
