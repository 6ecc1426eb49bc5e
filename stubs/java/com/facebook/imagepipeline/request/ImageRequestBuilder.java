package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/** Stand-in for Fresco's image request builder. */
public class ImageRequestBuilder {
    private final Uri source;

    private ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri source) { return new ImageRequestBuilder(source); }

    /**
     * Drops the options, where Fresco's builder keeps them on the request for decoding.
     */
    public ImageRequestBuilder setResizeOptions(ResizeOptions options) { return this; }

    public ImageRequest build() { return new ImageRequest(source); }
}
