package com.android.volley;

import java.io.File;

/** Stand-in for the app's Volley fork: the disk cache of downloaded data, one file per url. */
public class Cache {
    private final File dir;
    int maxBytes;

    public Cache(File dir, int maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
        dir.mkdirs();
    }

    File file(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public void remove(String url) {
        file(url).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
