package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for Fresco's image request: the picture's address. */
public class ImageRequest {
    private final Uri source;

    ImageRequest(Uri source) {
        this.source = source;
    }

    public Uri getSourceUri() { return source; }
}
