/*
 * Declares how the client loads images into Volley NetworkImageViews and EmpImageViews, decodes
 * local, asset, base64 or http sources, sets view backgrounds and manages the memory and file
 * caches.
 */
package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.nativeui.EmpImageView;

import java.util.Map;

public interface IImageCache {
    /**
     * 图片加载
     */
    public void loadImage(NetworkImageView imageView, String url, int defaultImage);

    public void loadImage(NetworkImageView imageView, String url, int defaultImage, boolean memoryCache);

    public void setViewsBackGround(View view, String url);

    /**
     * 设置背景图片
     *
     * @param view
     * @param url
     * @param memoryCache
     */
    public void setViewsBackGround(View view, String url, boolean memoryCache);

    public void setViewsBackGround(final View view, String url, int width, int height, int dip, int borderWidth);


    public Map<String, Bitmap> getMemoryCache();

    /**
     * In IImageCacheImpl, type 1 drops the entry from the Volley file cache, 2 drops it from both
     * caches, and any other value drops it from the memory cache only.
     */
    public void removeImage(String url, int type);

    public void setMemoryCacheSize(int size);

    public void setFileCacheSize(int size);

    /**
     * An empty url clears the whole cache chosen by type; otherwise it behaves like removeImage.
     */
    public void clear(int type, String url);

    public void setViewsBackGround(View view, String normalId, String pressdId, String focuseId);


    public Bitmap getBitmapFromLocal(String url, Context context, boolean cacheBitmapInMemory);

    public void loadNetImage(EmpImageView imageView, String urlStr, String circle, String loadImage, String loadErrorImage);

    public Bitmap getImage(String urlStr);

}
