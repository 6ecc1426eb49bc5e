package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK 2.x map controller: moves and zooms its map view (zoom 3..19). */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        // Jumps at once in this stub, while the Baidu SDK animates the move.
        setCenter(point);
    }

    public void animateTo(GeoPoint point, Message done) {
        setCenter(point);
        // Sent at once, as no animation runs.
        if (done != null) {
            done.sendToTarget();
        }
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.refresh();
    }

    public int setZoom(int zoom) {
        mapView.zoom = Math.max(3, Math.min(19, zoom));
        mapView.refresh();
        return mapView.zoom;
    }

    public boolean zoomIn() {
        return setZoom(mapView.zoom + 1) > 0;
    }

    public boolean zoomOut() {
        return setZoom(mapView.zoom - 1) > 0;
    }

    public void enableClick(boolean enabled) {
    }
}
