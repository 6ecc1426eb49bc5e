/*
 * Exposes routines of a native JNI library through one lazily created shared instance; the long
 * handle returned by create is the first argument of unserialize, transform and destroy.
 */
package com.syrirex.android.face;

public class UtilAEFaceAlive {

    private static final String	VERSION		= "FCAL0V107_gun_v1_7_20200115";

    private static UtilAEFaceAlive mInstanse = null;

    public static UtilAEFaceAlive getInstance()
    {
        // The instance is built on the first call, and later calls return that same object.
        if( mInstanse == null )
			mInstanse = new UtilAEFaceAlive();

        return mInstanse;
    }

    static {
        // Runs once at class initialization, so the library is loaded before any native method
        // runs.
        System.loadLibrary("AEFaceAlive_jni");
    }

    private long hFaceRec = 0;

    public native long AEFaceAliveCreate();

    public native void AEFaceAliveUnserialize(long hFaceRec, String model_file, String config_file);

    public native float AEFaceAliveTransform(long hFaceRec, int[] image, int width, int height, float[] landmark);

    public native void AEFaceAliveDestroy(long hFaceRec);

    public String getVersion()
    {
        return VERSION;
    }
}
