/*
 * Baidu location listener that hands each fix's latitude and longitude to the office map screen.
 */
package com.evtemex.tordarel.app.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/** A location fix moves the map there and queries the offices around it. */
class LocationReceiver implements BDLocationListener {
    private final QOfficeMapResultUI ui;

    LocationReceiver(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is dropped, so nothing reaches onLocated for it.
        if (location != null) {
            ui.onLocated(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {
    }
}
