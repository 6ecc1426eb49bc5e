/*
 * assistActivity attaches a layout listener to the first child of the activity's content frame,
 * and the instance lives on only through that listener. On each layout the listener measures the
 * visible frame. When that frame has changed, it sets the child's height to the visible height
 * while a keyboard is up, or back to match-parent otherwise.
 */
package com.tordarel.slidetablayoutlibrary.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps an input above the soft keyboard in a window that adjustResize doesn't resize: the
 * content's height follows the visible part of the window.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        // The cast relies on android.R.id.content being a FrameLayout, so its children carry
        // FrameLayout parameters.
        params = child == null ? null : (FrameLayout.LayoutParams) child.getLayoutParams();
        // With no child nothing is attached, so resize never runs with a null child.
        if (child != null) child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        // Skipping an unchanged height stops the requestLayout below from setting off endless
        // layouts.
        if (usableHeight == usableHeightPrevious) return;
        int full = child.getRootView().getHeight();
        int keyboard = full - usableHeight;
        // A keyboard is assumed when more than a quarter of the root is covered: with a root of
        // 2000 and a visible height of 1100, 900 > 500, so the height becomes 1100.
        params.height = keyboard > full / 4 ? full - keyboard : FrameLayout.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
