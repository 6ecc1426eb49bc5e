package com.syrirex.android.uitls;

import android.graphics.Bitmap;

/** Stand-in for the face SDK's bitmap helper: a bitmap's ARGB pixels, row by row. */
public class BitmapUtils {
    public static int[] getBitmapData(Bitmap bmp) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return pixels;
    }
}
