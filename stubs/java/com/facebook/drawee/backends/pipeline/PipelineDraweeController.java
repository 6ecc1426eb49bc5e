package com.facebook.drawee.backends.pipeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/** Stand-in for Fresco's controller: loads its request's picture (http(s), file or a path) as a bitmap;
 *  animations are not played (a GIF shows its first frame). */
public class PipelineDraweeController {
    private final ImageRequest request;

    PipelineDraweeController(ImageRequest request) {
        this.request = request;
    }

    /** the picture, or null when it can't be had */
    public Bitmap load() {
        // Only http(s) URLs and file paths load in this stub; res, asset and content URIs, which
        // Fresco's pipeline also takes, fail and give null.
        Uri uri = request == null ? null : request.getSourceUri();
        if (uri == null) return null;
        String s = uri.toString();
        try (InputStream in = s.startsWith("http") ? new URL(s).openStream()
                : new FileInputStream(uri.getPath() != null && "file".equals(uri.getScheme()) ? uri.getPath() : s)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
