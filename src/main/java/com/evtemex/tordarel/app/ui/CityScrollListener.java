/*
 * Scroll listener that shows the first pinyin letter of the topmost visible city in a letter
 * overlay.
 */
package com.evtemex.tordarel.app.ui;

import android.widget.AbsListView;

/** While the list scrolls, the letter overlay shows the initial of the first row in view. */
class CityScrollListener implements AbsListView.OnScrollListener {
    private final CitiesUI ui;
    private boolean scrolling;

    CityScrollListener(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Only a scroll in progress counts, so onScroll calls that arrive while the list is idle,
        // such as after a layout pass, show nothing.
        scrolling = state != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // The bounds check skips positions that have no entry in the adapter's item list.
        if (scrolling && ui.cityAdapter != null && first < ui.cityAdapter.getItems().size()) {
            String pinyin = ui.cityAdapter.getItems().get(first).pinyin;
            if (pinyin != null && pinyin.length() > 0) {
                // For the pinyin "beijing" the overlay gets "b"; a null or empty pinyin shows
                // nothing.
                ui.showLetterOverlay(pinyin.substring(0, 1));
            }
        }
    }
}
