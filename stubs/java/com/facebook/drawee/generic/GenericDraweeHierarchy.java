package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/** Stand-in for Fresco's drawable hierarchy: the picture's scale type, the placeholder shown while it
 *  loads and the picture shown when it fails. */
public class GenericDraweeHierarchy {
    public ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER;
    public Drawable placeholder, failure;

    public void setActualImageScaleType(ScalingUtils.ScaleType type) { actualImageScaleType = type; }
}
