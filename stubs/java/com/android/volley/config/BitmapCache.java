package com.android.volley.config;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;

import com.android.volley.toolbox.ImageLoader;

/** Stand-in for the app's Volley fork: the in-memory bitmap cache (least recently used first out),
 *  sized in bytes. */
public class BitmapCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache = create(8 * 1024 * 1024);

    private static LruCache<String, Bitmap> create(int bytes) {
        return new LruCache<String, Bitmap>(bytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) { return cache.get(url); }

    @Override
    public void putBitmap(String url, Bitmap bitmap) { cache.put(url, bitmap); }

    public void remove(String url) { cache.remove(url); }

    public void clear() { cache.evictAll(); }

    public void setMaxSize(int bytes) { cache.resize(bytes); }

    public Map<String, Bitmap> getSnapshot() { return cache.snapshot(); }
}
