package com.android.volley.config;

/** Stand-in for the app's Volley fork: the size (bytes) of the disk cache of downloaded images. */
public class VolleyCacheConfig {
    private int cacheSize = 5 * 1024 * 1024;

    public void setCacheSize(int bytes) { cacheSize = bytes; }

    public int getCacheSize() { return cacheSize; }
}
