package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the app's Volley fork: an image view that shows the image of a url (or a local
 *  bitmap, when it is not a network image). */
public class NetworkImageView extends ImageView {
    private boolean netImage;
    private Object imageContainer;
    private String url;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNetImage(boolean netImage) {
        this.netImage = netImage;
    }

    /** the running load, dropped with null */
    public void setmImageContainer(Object container) {
        imageContainer = container;
    }

    public void setImageUrl(final String url, ImageLoader loader, boolean memoryCache) {
        this.url = url;
        loader.get(url, memoryCache, bitmap -> {
            if (bitmap != null && url.equals(this.url)) setImageBitmap(bitmap);
        });
    }
}
