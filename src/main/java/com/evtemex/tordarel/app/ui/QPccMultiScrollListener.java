/*
 * Listens to the list's scroll state and position. While the user scrolls, it shows the first
 * letter of the topmost row's pinyin in the overlay.
 */
package com.evtemex.tordarel.app.ui;

import android.widget.AbsListView;

/** While the list scrolls, the letter overlay shows the initial of the first row in view. */
class QPccMultiScrollListener implements AbsListView.OnScrollListener {
    private final QPccMultiUI ui;
    /**
     * True only between a non-idle and an idle scroll state. It keeps onScroll calls made while
     * the list is at rest from showing the overlay.
     */
    private boolean scrolling;

    QPccMultiScrollListener(QPccMultiUI ui) {
        this.ui = ui;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrolling = state != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // The adapter may not exist yet, and first is checked against the item count before it is
        // used as an index.
        if (scrolling && ui.adapter != null && first < ui.adapter.getItems().size()) {
            String pinyin = ui.adapter.getItems().get(first).pinyin;
            if (pinyin != null && pinyin.length() > 0) {
                // Example: a top row with pinyin "beijing" shows "b". A null or empty pinyin shows
                // nothing.
                QPccMultiUI.showLetterOverlay(ui, pinyin.substring(0, 1));
            }
        }
    }
}
