/*
 * Callback that BannerPagerAdapter calls with the tapped view and its page index.
 */
package com.evtemex.tordarel.app.ui.adapter;

import android.view.View;

/** Told when a banner page is tapped. */
public interface OnBannerItemClickListener {
    void onBannerItemClick(View view, int position);
}
