/*
 * A NestedScrollView whose helpers map page settings onto its over-scroll mode and its scrolling.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

/** A panel that scrolls vertically (overflow "y"). */
public class VerticalScrollView extends NestedScrollView {
    private final String modelId;

    public VerticalScrollView(Context context, String modelId) {
        super(context);
        this.modelId = modelId;
    }

    /** bounce at the ends: the over-scroll effect */
    public void setEnableBounces(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void scrollToY(int y, int during) {
        // A positive during animates over that many ms, otherwise the view jumps; the horizontal
        // offset is kept in both cases.
        if (during > 0) smoothScrollTo(getScrollX(), y, during);
        else scrollTo(getScrollX(), y);
    }
}
