/*
 * Office overlay for the map screen; tapping an item shows that office's bubble and a tap on the
 * map hides it.
 */
package com.evtemex.tordarel.app.ui;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evtemex.tordarel.app.model.PostOffice;

import java.util.List;

/** The offices on the map: a tapped marker shows its office's bubble, a tap elsewhere hides it. */
class OfficeOverlay extends ItemizedOverlay<OverlayItem> {
    private final QOfficeMapResultUI ui;
    private final List offices;

    OfficeOverlay(QOfficeMapResultUI ui, Drawable marker, MapView mapView, List offices) {
        super(marker, mapView);
        this.ui = ui;
        this.offices = offices;
    }

    @Override
    protected boolean onTap(int index) {
        // Item i must be built from offices.get(i), since the same index picks both the office and
        // the point; returning true marks the tap as handled.
        ui.showOfficeMarker((PostOffice) offices.get(index), getItem(index).getPoint());
        return true;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        ui.hideMarker();
        // Returning false does not report the map tap as handled here.
        return false;
    }
}
