/*
 * A HorizontalScrollView with a helper that chooses between an animated scroll and a jump.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** A panel that scrolls both ways (overflow "xy"). */
public class HVScrollView extends HorizontalScrollView {
    public HVScrollView(Context context) {
        super(context);
    }

    public void scrollTo(int x, int y, int during) {
        // Any positive during animates; zero or less jumps at once.
        if (during > 0) smoothScrollTo(x, y);
        else scrollTo(x, y);
    }
}
