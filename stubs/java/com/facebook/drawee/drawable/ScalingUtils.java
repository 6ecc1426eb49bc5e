package com.facebook.drawee.drawable;

import android.widget.ImageView;

/** Stand-in for Fresco's scale types, each the ImageView scale type that draws the same way. */
public class ScalingUtils {
    public enum ScaleType {
        /**
         * Only two of Fresco's many scale types exist in this stub.
         */
        FIT_XY(ImageView.ScaleType.FIT_XY), CENTER(ImageView.ScaleType.CENTER);

        public final ImageView.ScaleType viewType;

        ScaleType(ImageView.ScaleType viewType) {
            this.viewType = viewType;
        }
    }
}
