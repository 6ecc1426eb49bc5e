package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/** Stand-in for the Fresco image library: records that it was initialised with the app's context and
 *  hands out the controller builders of its views (SimpleDraweeView). */
public class Fresco {
    private static Context context;

    public static void initialize(Context c) { context = c.getApplicationContext(); }

    public static boolean hasBeenInitialized() { return context != null; }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() { return new PipelineDraweeControllerBuilder(); }
}
