package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/** Stand-in for Fresco's drawable hierarchy: the picture's scale type, the placeholder shown while it
 *  loads and the picture shown when it fails. */
public class GenericDraweeHierarchy {
    /**
     * Defaults to CENTER in this stub, while Fresco's hierarchy builder defaults to CENTER_CROP.
     */
    public ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER;
    public Drawable placeholder, failure;
    public Resources resources;

    public void setActualImageScaleType(ScalingUtils.ScaleType type) { actualImageScaleType = type; }

    public void setPlaceholderImage(Drawable d) { placeholder = d; }

    public void setPlaceholderImage(int resId) { placeholder = drawable(resId); }

    public void setFailureImage(Drawable d) { failure = d; }

    public void setFailureImage(int resId) { failure = drawable(resId); }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : resources.getDrawable(resId, null);
    }
}
