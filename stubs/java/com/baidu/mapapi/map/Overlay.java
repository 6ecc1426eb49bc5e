package com.baidu.mapapi.map;

import android.graphics.Canvas;

/** Stand-in for the Baidu map SDK 2.x overlay: something the map view draws over its ground. */
public abstract class Overlay {
    /** Draws the overlay; point() maps a GeoPoint to the view's pixels. */
    protected abstract void draw(Canvas canvas, MapView mapView);
}
