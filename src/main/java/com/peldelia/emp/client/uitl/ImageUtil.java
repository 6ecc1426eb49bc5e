/*
 * Gathers image helpers: one lazily made image cache shared by the whole process, bitmaps decoded
 * from files or assets through FileUtil, proportional scaling, and rounded backgrounds that change
 * with the view's state, built from colours and dp radii.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.peldelia.emp.client.core.component.cache.IImageCache;
import com.peldelia.emp.client.core.component.cache.IImageCacheImpl;
import com.peldelia.emp.client.manager.AppManager;

import java.io.IOException;
import java.io.InputStream;

/** Images of the framework: the image cache, bitmaps from a file or asset, scaling, state drawables. */
public class ImageUtil {
    private static IImageCache cache;

    public static IImageCache getIImageCache() {
        return getIImageCache(AppManager.getApp());
    }

    public static synchronized IImageCache getIImageCache(Context context) {
        // The cache is created once from the application context, so it doesn't hold on to
        // whichever activity asked first.
        if (cache == null) cache = new IImageCacheImpl(context.getApplicationContext());
        return cache;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(AppManager.getApp().getResources(), bitmap);
    }

    /** the bitmap of a file path or an "assets://" path; null when there is none */
    public static Bitmap getBitmapFromSrc(String src) {
        try (InputStream in = FileUtil.getFileInputStream(src)) {
            // decodeStream gives null when the data isn't an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** the bitmap scaled to the width, keeping its proportions */
    public static Bitmap scaleImg(Bitmap bitmap, int width) {
        // A 400x300 bitmap scaled to width 200 gets height 300*200/400 = 150; the height never
        // drops below 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A background by state: normal, pressed and focused colours ("#rrggbb", null for none), with the
     * corner radii (dp) top-left, top-right, bottom-right, bottom-left.
     */
    public static StateListDrawable getDrawableByState(Context context, String normal, String pressed, String focused,
                                                       int tl, int tr, int br, int bl) {
        StateListDrawable d = new StateListDrawable();
        // A StateListDrawable uses the first matching state, so pressed is checked before focused,
        // and the empty state, which matches everything, is added last.
        if (pressed != null) d.addState(new int[] {android.R.attr.state_pressed}, shape(context, pressed, tl, tr, br, bl));
        if (focused != null) d.addState(new int[] {android.R.attr.state_focused}, shape(context, focused, tl, tr, br, bl));
        if (normal != null) d.addState(new int[] {}, shape(context, normal, tl, tr, br, bl));
        return d;
    }

    private static Drawable shape(Context c, String color, int tl, int tr, int br, int bl) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Tools.parseColor(color));
        float a = Tools.dip2px(c, tl), b = Tools.dip2px(c, tr), e = Tools.dip2px(c, br), f = Tools.dip2px(c, bl);
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left.
        g.setCornerRadii(new float[] {a, a, b, b, e, e, f, f});
        return g;
    }
}
