package com.syrirex.android.config;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the face SDK's model manager: copies a model from the app's assets into its files
 *  folder, where the native engine reads it by path. */
public class AEModelMgr {
    public static boolean loadModelData(Context context, String name, String ext) {
        String file = name + "." + ext;
        try (InputStream in = context.getAssets().open(file);
             OutputStream out = new FileOutputStream(getModelFilePath(context, file))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getModelFilePath(Context context, String file) {
        return new File(context.getFilesDir(), file).getPath();
    }
}
