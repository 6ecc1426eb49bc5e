package com.syrirex.face;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import com.syrirex.android.face.UtilFacePre;
import com.syrirex.sdk.AEFaceUnhack;
import java.io.IOException;

/**
 * Stand-in for the face liveness SDK. AEYE_Init loads the liveness engine and its models
 * (AEFaceUnhack on the AEFaceAlive_jni stand-in). AEYE_BeginRecog looks at one preview frame of the
 * front camera: the face pre-check (FacePre_jni stand-in) must find a subject filling a fifth of the
 * frame, and the liveness score must reach 0.1, for success (code 0, the score as result). It fails
 * with code 1 without the camera permission, 2 without a camera, 3 when no face is found, 4 when the
 * face is not live, 5 when the engine did not load. No motions are asked for.
 */
public class AEFacePack {
    private static final AEFacePack INSTANCE = new AEFacePack();
    AEFaceInterface listener;
    Bundle parameters;
    boolean initialised;

    public static AEFacePack getInstance() { return INSTANCE; }

    public void AEYE_Init(Context context) {
        initialised = AEFaceUnhack.getInstance().AEYE_AliveUnhack_Init(context, parameters) == 0;
    }

    public void AEYE_SetListener(AEFaceInterface l) { listener = l; }

    public void AEYE_SetParameter(Bundle b) { parameters = b; }

    public void AEYE_BeginRecog(Context context) {
        if (listener == null) return;
        listener.onStart(0, AEFaceUnhack.getInstance().AEYE_AliveUnhack_GetVersion());
        if (!initialised) {
            listener.onFinish(5, "liveness engine not loaded");
        } else if (context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listener.onFinish(1, "no camera permission");
        } else if (Camera.getNumberOfCameras() == 0) {
            listener.onFinish(2, "no camera");
        } else {
            lookAtOneFrame();
        }
    }

    private void lookAtOneFrame() {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) id = i;
        }
        Camera camera = Camera.open(id);
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            camera.release();
            listener.onFinish(2, "no camera");
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            cam.stopPreview();
            cam.release();
            int[] argb = new int[size.width * size.height];
            for (int i = 0; i < argb.length; i++) argb[i] = 0xff000000 | (data[i] & 0xff) * 0x010101; // NV21's luminance
            judge(argb, size.width, size.height);
        });
        camera.startPreview();
    }

    private void judge(int[] argb, int width, int height) {
        UtilFacePre pre = UtilFacePre.getInstance();
        long h = pre.FacePreCreate();
        float face = pre.FacePreTransform(h, argb, width, height, null, new float[166], new float[3], new float[2],
                new float[4], new float[1], new float[1], new float[1], new float[1]);
        pre.FacePreDestroy(h);
        if (face < 0.2f) {
            listener.onFinish(3, "no face found");
            return;
        }
        float live = AEFaceUnhack.getInstance().AEYE_AliveUnhack_Detect(argb, width, height);
        if (live >= 0.1f) listener.onFinish(0, String.valueOf(live));
        else listener.onFinish(4, "not live");
    }
}
