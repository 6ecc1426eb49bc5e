/*
 * Pager adapter over a fixed list of prebuilt views. Each page's view is added when it is needed,
 * removed when it is paged away, and given a click handler that reports its position.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The pages of the home banner; a tap on a page goes to the listener with its position. */
public class BannerPagerAdapter extends PagerAdapter {
    /**
     * A raw list; every element must be a View, because instantiateItem casts it.
     */
    private final List views;
    private final OnBannerItemClickListener listener;

    public BannerPagerAdapter(List views, OnBannerItemClickListener listener) {
        this.views = views;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is enough to match
        // a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = (View) views.get(position);
        // The handler is set again each time the page is built. The position is the page index,
        // for example 0 for the first banner.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerItemClick(v, position);
            }
        });
        // A view can have only one parent, so destroyItem must remove it before it can be added
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
