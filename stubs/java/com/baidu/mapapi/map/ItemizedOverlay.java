package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK 2.x marker overlay: draws each item's marker (or the default
 * one) with its bottom centre on the item's point; a tap near a marker calls onTap(index), any
 * other tap onTap(point, mapView).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    /** The map the overlay is on, for subclasses. */
    protected MapView mMapView;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mMapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void addItem(List<Item> list) {
        items.addAll(list);
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public int size() {
        return items.size();
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    private Drawable marker(Item item) {
        Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
        int w = Math.max(d.getIntrinsicWidth(), 24);
        int h = Math.max(d.getIntrinsicHeight(), 24);
        d.setBounds(-w / 2, -h, w / 2, 0);
        return d;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView) {
        for (Item item : items) {
            Point p = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(p.x, p.y);
            marker(item).draw(canvas);
            canvas.restore();
        }
    }

    /** The tap at pixel (x, y): the topmost marker under it gets onTap(index). */
    boolean dispatchTap(int x, int y, MapView mapView) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Point p = mapView.toPixels(items.get(i).getPoint());
            if (marker(items.get(i)).getBounds().contains(x - p.x, y - p.y)) {
                return onTap(i);
            }
        }
        return onTap(mapView.fromPixels(x, y), mapView);
    }
}
