/*
 * Reports menu state from scroll positions. onScrollChanged compares the left offset with x and
 * calls the listener only when the state changes. onTouchEvent tells the listener that a touch has
 * begun before the scroll view handles it.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A panel that scrolls horizontally (overflow "x"); its part right of x is a menu: scrolled past x
 * the menu is open, back to 0 it is closed.
 */
public class HorizontalScrollViewExtend extends HorizontalScrollView {
    public interface OnMenuListener {
        void openMenu();

        void closeMenu();

        void startScrollFunc();
    }

    private final String modelId;
    private OnMenuListener menuListener;
    private boolean open;
    /** the width (px) of the part before the menu */
    public int x;

    public HorizontalScrollViewExtend(Context context, String modelId) {
        super(context);
        this.modelId = modelId;
    }

    public void setMenuListener(OnMenuListener listener) {
        menuListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && menuListener != null) menuListener.startScrollFunc();
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (menuListener == null) return;
        // With x = 200, reaching 200 opens the menu, going back to 120 changes nothing, and only 0
        // closes it; while x is 0 or less the menu never counts as open.
        boolean nowOpen = x > 0 && l >= x;
        if (nowOpen != open && (nowOpen || l == 0)) {
            open = nowOpen;
            if (open) menuListener.openMenu();
            else if (l == 0) menuListener.closeMenu();
        }
    }

    public void scrollToX(int to, int during) {
        // Keeps the current vertical offset and scrolls only horizontally.
        smoothScrollTo(to, getScrollY());
    }
}
