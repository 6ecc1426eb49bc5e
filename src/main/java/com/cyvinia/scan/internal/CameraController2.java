package com.cyvinia.scan.internal;

public interface CameraController2 {

    /**
     * Stop the camera.
     */
    void stopCamera();

    /**
     * Start the camera.
     */
    void startCamera();

    /**
     * Unlike the other methods, this has no documented contract relative to stopCamera and
     * startCamera.
     */
    void restartCamera();

    /**
     * Release all resources associated with camera.
     */
    void release();

}
