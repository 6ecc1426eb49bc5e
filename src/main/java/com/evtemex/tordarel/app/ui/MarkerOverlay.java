/*
 * Overlay for the office map that draws its items with the given marker and leaves taps to the
 * base class.
 */
package com.evtemex.tordarel.app.ui;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/** The one office of the office map. */
class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
    MarkerOverlay(QOfficeMapUI ui, Drawable marker, MapView mapView) {
        super(marker, mapView);
    }
}
