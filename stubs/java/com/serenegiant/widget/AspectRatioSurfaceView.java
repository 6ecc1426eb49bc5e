// Stand-in for the UVC camera library's AspectRatioSurfaceView (not served on Maven Central): a
// SurfaceView that records the aspect ratio set on it. The UVC camera is a device; nothing draws here.
package com.serenegiant.widget;

import android.content.Context;
import android.view.SurfaceView;

public class AspectRatioSurfaceView extends SurfaceView {
    private int ratioWidth, ratioHeight;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    /**
     * Only lays out again as a plain SurfaceView, where the library's view resizes itself to keep
     * this ratio.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }
}
