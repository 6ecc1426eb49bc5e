/*
 * Wraps a second native library with the same pattern: a lazily created shared instance and native
 * create, unserialize, transform and destroy calls that share one handle.
 */
package com.syrirex.android.face;

public class UtilFacePre {

    private static final String	VERSION		= "FCFQ0V2020220412-android-facepre-20220419";

    private static UtilFacePre mInstanse = null;

    public static UtilFacePre getInstance()
    {
        if( mInstanse == null )
			mInstanse = new UtilFacePre();

        return mInstanse;
    }

    static {
        // Loaded when the class initializes, so a missing library fails class initialization.
        System.loadLibrary("FacePre_jni");
    }

    private long hFaceRec = 0;
    private boolean inited = false;

    /**
     * Sized buffers of 166, 3 and 2 floats, held per instance.
     */
    private float mLandmark[] = new float[166];
    private float axis[] = new float[3];
    private float quality[] =new float[2];

    public native long FacePreCreate();

    public native void FacePreUnserialize(long hFaceRec, String model_file, String config_file);

    /**
     * Takes the image with its width and height, plus a frame object and several float arrays, and
     * returns a float.
     */
    public native float FacePreTransform(long hFaceRec, int[] image, int width, int height,Object frame,float landmark[],float g_fig[],float g_Score[],float box[],float boxscore[], float mask_label_score[], float mask_leftwebcam_score[], float mask_rightwebcam_score[]);

    public native void FacePreDestroy(long hFaceRec);

    public String getVersion()
    {
        return VERSION;
    }
}
