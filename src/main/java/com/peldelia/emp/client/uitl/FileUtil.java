package com.peldelia.emp.client.uitl;

import android.os.Environment;

import com.peldelia.emp.client.manager.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the framework. A path is a file path or "assets://" followed by a path in the app's
 * assets.
 */
public class FileUtil {
    public static final String ASSETS = "assets://";
    /** the root of external storage, ending in "/" */
    public static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public static boolean isAsset(String path) {
        return path != null && path.startsWith(ASSETS);
    }

    /** an existing file (not a folder); asset paths are never files */
    public static boolean isFileExist(String path) {
        if (path == null || isAsset(path)) return false;
        File f = new File(path);
        return f.exists() && f.isFile();
    }

    /** a file or folder exists, or the asset can be opened */
    public static boolean isExist(String path) {
        if (path == null) return false;
        if (isAsset(path)) {
            // Opening and closing a stream is how this code tells whether an asset exists.
            try (InputStream in = getFileInputStream(path)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(path).exists();
    }

    public static InputStream getFileInputStream(String path) throws IOException {
        if (path == null) throw new IOException("no path");
        if (isAsset(path)) return AppManager.getApp().getAssets().open(path.substring(ASSETS.length()));
        return new FileInputStream(path);
    }

    /** the whole content, or null when it can't be read */
    public static byte[] read(String path) {
        try (InputStream in = getFileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole content is held in memory.
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            // A missing file and a failed read both give null.
            return null;
        }
    }

    public static boolean write(String path, byte[] data) {
        File f = new File(path);
        // Missing parent folders are created, and an existing file is overwritten.
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean creatDir(String path) {
        File f = new File(path);
        // Returns true when the folder was already there.
        return f.isDirectory() || f.mkdirs();
    }

    /** deletes a file or a folder with its content */
    public static void deleteFile(String path) throws IOException {
        File f = new File(path);
        // A missing path is an error here, not a no-op.
        if (!f.exists()) throw new IOException("no such file: " + path);
        delete(f);
    }

    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        // Children go first, since a folder must be empty before it can be deleted. A failure
        // stops the walk and leaves the rest in place.
        if (children != null) for (File c : children) delete(c);
        if (!f.delete()) throw new IOException("can't delete " + f);
    }

    public static void copyFile(String src, String dst) throws IOException {
        File d = new File(dst);
        if (d.getParentFile() != null) d.getParentFile().mkdirs();
        try (InputStream in = getFileInputStream(src); OutputStream out = new FileOutputStream(d)) {
            copy(in, out);
        }
    }

    /** copies an asset (a path in assets, with or without "assets://") to a file; false when it can't */
    public static boolean copyFileFromAssets(String asset, String dst) {
        try {
            copyFile(isAsset(asset) ? asset : ASSETS + asset, dst);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
    }
}
