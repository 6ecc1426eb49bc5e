/*
 * Lays out the nav, the scroll area and the footer vertically, and gives the area the remaining
 * height by weight. setScrollArea installs a listener that reports each change of vertical scroll
 * to the registered listener.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.uitl.Tools;

/** The view of a NestScrollView: an optional nav on top, the scroll area, an optional footer. It
 *  tells its listener how far the area was scrolled. */
public class EmpNestedScrollContainer extends LinearLayout {
    public interface OnNestedScrollChangeListener {
        void nestedScrollChanged(float gesture);
    }

    private OnNestedScrollChangeListener listener;
    private View nav, area, footer;

    public EmpNestedScrollContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnNestedScrollChangeListener(OnNestedScrollChangeListener l) {
        listener = l;
    }

    public void setScrollArea(View v) {
        area = v;
        // The area goes below the nav if the nav was set first. If setNav is called later, it
        // still inserts the nav at the top.
        addView(v, nav == null ? 0 : 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        v.setOnScrollChangeListener((view, x, y, ox, oy) -> {
            // Reports the vertical change. Scrolling from 100 to 130 reports 30, and scrolling
            // back up reports a negative value.
            if (listener != null) listener.nestedScrollChanged(y - oy);
        });
    }

    public void setNav(View v, String backgroundColor) {
        nav = v;
        if (!Tools.isStrEmpty(backgroundColor)) v.setBackgroundColor(Tools.parseColor(backgroundColor));
        addView(v, 0);
    }

    public void setFooter(View v) {
        footer = v;
        addView(v);
    }
}
