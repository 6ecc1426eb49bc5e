/*
 * Reads one value from the manifest's application meta-data and compresses a bitmap to PNG bytes
 * in memory.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Helpers of the share and sign-in bridges: the app's manifest meta-data, and a bitmap as PNG bytes. */
public class ShareUtil {
    /** the manifest's application meta-data value under key, as text; "" when there is none */
    public static String getMetaInfo(Context context, String key) {
        try {
            // Without GET_META_DATA the returned metaData bundle is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object v = info.metaData == null ? null : info.metaData.get(key);
            // toString also covers meta-data stored as numbers or booleans; a missing bundle and a
            // missing key both give "".
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling comes after compress has written the pixels; when needRecycle is true, the
        // caller must not use bmp afterwards.
        if (needRecycle) bmp.recycle();
        return out.toByteArray();
    }
}
