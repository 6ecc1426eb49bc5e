/*
 * Holds one Camera for the whole process behind get(). openDriver() opens it if needed and
 * attaches the preview surface, and the previewing flag makes repeat calls of startPreview and
 * stopPreview do nothing. closeDriver() releases the camera and resets the flag.
 */
package com.peldelia.emp.client.core.nativeui;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The one camera of the program (CameraView): opened onto a preview surface, previewing, zoomed
 *  by a fraction (0 to 1) of its largest zoom, closed. */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();
    public Camera camera;
    private boolean previewing;

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Camera.open() takes the first back-facing camera and returns null when there is none,
        // which the next line turns into an IOException.
        if (camera == null) camera = Camera.open();
        if (camera == null) throw new IOException("no camera");
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera == null) return;
        camera.release();
        camera = null;
        // Release ends any preview, so the flag is reset to match.
        previewing = false;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void setParameterZoom(float fraction) {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) return;
        // The fraction scales the camera's zoom steps: a largest zoom of 30 with fraction 0.5
        // gives step 15.
        p.setZoom(Math.round(p.getMaxZoom() * fraction));
        camera.setParameters(p);
    }
}
