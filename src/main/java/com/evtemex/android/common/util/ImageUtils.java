package com.evtemex.android.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Sets the bitmap of an ImageView by id. */
public final class ImageUtils {
    /**
     * The view is cast to ImageView. An id of another view type throws ClassCastException, and a
     * missing id throws NullPointerException.
     */
    public static void setImageBitmap(Activity activity, int id, Bitmap bitmap) {
        ((ImageView) activity.findViewById(id)).setImageBitmap(bitmap);
    }
}
