package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK 2.x map view. No map tiles: a plain ground on which the
 * overlays draw their markers, in a projection where zoom z shows 2^(z-8) pixels per
 * microdegree/1000 around the centre; child views are placed at their GeoPoint. A tap goes to
 * the overlays, topmost first.
 */
public class MapView extends ViewGroup {
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    GeoPoint center = new GeoPoint(39915000, 116404000);
    int zoom = 12;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 236, 224));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 236, 224));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
        requestLayout();
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * Ignored in this stub, while the Baidu SDK shows zoom buttons on the map.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Ignored, so MKMapViewListener events never fire in this stub, while the Baidu SDK reports
     * map moves, POI clicks and finished animations through this listener.
     */
    public void regMapViewListener(Object manager, Object listener) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
        removeAllViews();
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public void onRestoreInstanceState(Bundle state) {
    }

    private double scale() {
        return Math.pow(2, zoom - 8) / 1000.0;
    }

    /** The pixel of a point in this view. */
    public Point toPixels(GeoPoint p) {
        double s = scale();
        return new Point((int) (getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
                (int) (getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
    }

    public GeoPoint fromPixels(int x, int y) {
        double s = scale();
        return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2) / s),
                (int) (center.getLongitudeE6() + (x - getWidth() / 2) / s));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is handled, as a tap; drags and pinches, which pan and zoom the
        // Baidu SDK's map, do nothing in this stub.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).dispatchTap((int) event.getX(), (int) event.getY(), this)) {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            GeoPoint at = lp instanceof LayoutParams && ((LayoutParams) lp).point != null ? ((LayoutParams) lp).point : center;
            Point p = toPixels(at);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = p.x - w / 2;
            int y = lp instanceof LayoutParams && ((LayoutParams) lp).align == LayoutParams.BOTTOM_CENTER ? p.y - h : p.y - h / 2;
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Places a child view at a point; BOTTOM_CENTER (81) puts the view's bottom centre on it. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 81;
        public static final int CENTER = 17;
        public GeoPoint point;
        public int align;

        public LayoutParams(int width, int height, GeoPoint point, int align) {
            super(width, height);
            this.point = point;
            this.align = align;
        }
    }
}
