package com.syrirex.face;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the face liveness SDK. A check needs the camera: without the camera permission the
 * session finishes at once with code 1 (failed); this machine has no camera to look at a face.
 */
public class AEFacePack {
    private static final AEFacePack INSTANCE = new AEFacePack();
    AEFaceInterface listener;
    Bundle parameters;
    boolean initialised;

    public static AEFacePack getInstance() { return INSTANCE; }

    public void AEYE_Init(Context context) { initialised = true; }

    public void AEYE_SetListener(AEFaceInterface l) { listener = l; }

    public void AEYE_SetParameter(Bundle b) { parameters = b; }

    public void AEYE_BeginRecog(Context context) {
        if (listener == null) return;
        listener.onStart(0, "");
        boolean camera = context.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        listener.onFinish(camera ? 2 : 1, camera ? "no face found" : "no camera permission");
    }
}
