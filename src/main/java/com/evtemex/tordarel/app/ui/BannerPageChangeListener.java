/*
 * Page listener that moves the banner's dot indicator to the newly selected page; scroll progress
 * and scroll state changes are ignored.
 */
package com.evtemex.tordarel.app.ui;

import android.support.v4.view.ViewPager;

/** Marks the dot of the banner page shown. */
class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    private final HomeUI ui;

    BannerPageChangeListener(HomeUI ui) {
        this.ui = ui;
    }

    @Override
    public void onPageSelected(int position) {
        // The page position goes straight to setCurrentDot, so dot indices must match page
        // positions.
        ui.setCurrentDot(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
