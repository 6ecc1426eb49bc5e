package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for Fresco's hierarchy builder (placeholder and failure pictures). */
public class GenericDraweeHierarchyBuilder {
    private final Resources resources;
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();

    public GenericDraweeHierarchyBuilder(Resources resources) {
        this.resources = resources;
        hierarchy.resources = resources;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable d) {
        hierarchy.placeholder = d;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(int resId) {
        return setPlaceholderImage(resId == 0 ? null : resources.getDrawable(resId, null));
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable d) {
        hierarchy.failure = d;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(int resId) {
        return setFailureImage(resId == 0 ? null : resources.getDrawable(resId, null));
    }

    /**
     * Hands out one shared hierarchy on every call, while Fresco builds a new one each time.
     */
    public GenericDraweeHierarchy build() { return hierarchy; }
}
