package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Stand-in for Fresco's image view: an ImageView that shows its hierarchy's placeholder while its
 *  controller loads the picture (on a thread), then the picture, or the failure picture. */
public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();
    private PipelineDraweeController controller;
    private Boolean loaded;

    public SimpleDraweeView(Context context) {
        // Works without Fresco.initialize, while Fresco's view throws NullPointerException when
        // created before it.
        super(context);
        hierarchy.resources = context.getResources();
    }

    public GenericDraweeHierarchy getHierarchy() { return hierarchy; }

    public void setHierarchy(GenericDraweeHierarchy h) {
        hierarchy = h;
        setScaleType(h.actualImageScaleType.viewType);
        if (loaded == null && h.placeholder != null) setImageDrawable(h.placeholder);
        if (Boolean.FALSE.equals(loaded) && h.failure != null) setImageDrawable(h.failure);
    }

    public PipelineDraweeController getController() { return controller; }

    public void setController(PipelineDraweeController c) {
        controller = c;
        loaded = null;
        if (hierarchy.placeholder != null) setImageDrawable(hierarchy.placeholder);
        Handler main = new Handler(Looper.getMainLooper());
        // Each call loads afresh on its own thread, with none of the memory or disk caching that
        // Fresco's pipeline does.
        new Thread(() -> {
            Bitmap b = c.load();
            main.post(() -> {
                if (controller != c) return;
                loaded = b != null;
                if (b != null) setImageDrawable(new BitmapDrawable(getResources(), b));
                else if (hierarchy.failure != null) setImageDrawable(hierarchy.failure);
            });
        }).start();
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build()).build());
    }
}
