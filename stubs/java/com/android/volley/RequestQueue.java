package com.android.volley;

import com.android.volley.toolbox.HttpClientStack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the app's Volley fork: fetches urls on its threads, through its disk cache. */
public class RequestQueue {
    private final Cache cache;
    private final HttpClientStack stack;
    private ExecutorService pool;

    public RequestQueue(Cache cache, HttpClientStack stack) {
        this.cache = cache;
        this.stack = stack;
    }

    public void start() {
        if (pool == null) pool = Executors.newFixedThreadPool(2);
    }

    public Cache getCache() {
        return cache;
    }

    public interface Listener {
        void onResponse(byte[] data);

        void onError(Exception e);
    }

    /** the url's bytes, from the disk cache or the network (then cached) */
    public void add(final String url, final Listener listener) {
        start();
        pool.execute(() -> {
            try {
                File f = cache.file(url);
                byte[] data;
                if (f.exists()) {
                    data = read(new FileInputStream(f));
                } else {
                    data = stack.fetch(url);
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        out.write(data);
                    }
                }
                listener.onResponse(data);
            } catch (Exception e) {
                listener.onError(e);
            }
        });
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }
}
