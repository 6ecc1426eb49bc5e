package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;

/** Stand-in for the app's Volley fork: loads bitmaps by url through the queue and a memory cache. */
public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(Bitmap bitmap);
    }

    private final RequestQueue queue;
    private final ImageCache cache;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /** the bitmap comes on the main thread; a failed load gives null */
    public void get(final String url, final boolean memoryCache, final ImageListener listener) {
        Bitmap cached = memoryCache ? cache.getBitmap(url) : null;
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        queue.add(url, new RequestQueue.Listener() {
            @Override
            public void onResponse(byte[] data) {
                final Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (b != null && memoryCache) cache.putBitmap(url, b);
                main.post(() -> listener.onResponse(b));
            }

            @Override
            public void onError(Exception e) {
                main.post(() -> listener.onResponse(null));
            }
        });
    }
}
