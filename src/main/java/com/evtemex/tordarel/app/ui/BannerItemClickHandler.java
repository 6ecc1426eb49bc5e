/*
 * Click listener for banner pages that passes only ad pages on to HomeUI.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

import com.evtemex.tordarel.app.ui.adapter.OnBannerItemClickListener;

/** A tapped ad page opens its link; the pictures of the app's own banner link nowhere. */
class BannerItemClickHandler implements OnBannerItemClickListener {
    private final HomeUI ui;

    BannerItemClickHandler(HomeUI ui) {
        this.ui = ui;
    }

    @Override
    public void onBannerItemClick(View view, int position) {
        // Positions below adMessages.size() are ad pages. With 2 ads and 3 pictures, taps on
        // positions 0 and 1 open a link, and taps on 2 to 4 do nothing.
        if (position < ui.adMessages.size()) {
            ui.openBannerItem(view, position);
        }
    }
}
