package com.tordarel.slidetablayoutlibrary.view;

import android.app.Activity;

/**
 * Placeholder of the plug-in bar (issue 5) while BottomSlideView.kt beside it is out of the build:
 * only what the EMP client calls. Delete this file when BottomSlideView.kt compiles.
 */
public class BottomSlideView {
    public final Activity activity;
    public boolean state = true;
    public int position;

    public BottomSlideView(Activity activity) {
        this.activity = activity;
    }

    public void hide() {
        state = false;
    }

    public void slidePosition(int postion) {
        position = postion;
    }
}
