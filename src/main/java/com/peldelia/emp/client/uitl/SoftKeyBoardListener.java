/*
 * Installs a global-layout listener on the activity's decor view that compares each visible height
 * with the last one it recorded. It reports a jump of more than 200 px as the keyboard showing or
 * hiding, with the size of the jump. Each setListener call keeps its own state object.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Tells when the soft keyboard opens or closes, from the visible height of the activity's window. */
public class SoftKeyBoardListener {
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /**
     * The last visible height in px; the lambda reads and writes it through the captured state
     * object.
     */
    private int visibleHeight;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        final SoftKeyBoardListener state = new SoftKeyBoardListener();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int h = r.height();
            // The first layout, and any zero-height frame, only records a baseline.
            if (state.visibleHeight == 0 || h == 0) {
                state.visibleHeight = h;
            } else if (state.visibleHeight - h > 200) {
                listener.keyBoardShow(state.visibleHeight - h);
                state.visibleHeight = h;
            } else if (h - state.visibleHeight > 200) {
                listener.keyBoardHide(h - state.visibleHeight);
                state.visibleHeight = h;
            }
        });
    }
}
