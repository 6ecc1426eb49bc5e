package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK 2.x "my location" overlay: a blue dot at the set location. */
public class MyLocationOverlay extends Overlay {
    private LocationData data;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public LocationData getMyLocation() {
        return data;
    }

    public void enableCompass() {
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView) {
        if (data == null) {
            return;
        }
        Point p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(30, 90, 220));
        // Only a fixed 10 px dot is drawn; accuracy and direction are not shown, unlike the Baidu
        // SDK's accuracy circle.
        canvas.drawCircle(p.x, p.y, 10, paint);
    }
}
