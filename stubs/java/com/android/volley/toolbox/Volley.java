package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.config.VolleyCacheConfig;

import java.io.File;

/** Stand-in for the app's Volley fork: a request queue with a disk cache of the configured size. */
public class Volley {
    public static RequestQueue newRequestQueue(Context context, VolleyCacheConfig config, HttpClientStack stack) {
        return new RequestQueue(new Cache(new File(context.getCacheDir(), "volley"), config.getCacheSize()), stack);
    }
}
