/*
 * Drives paging of DiscountListUI. Only when scrolling comes to rest does it check whether the
 * last row is on screen.
 */
package com.evtemex.tordarel.app.ui;

import android.widget.AbsListView;

/** Scrolling to the end of the list loads the next page. */
class DiscountListScrollListener implements AbsListView.OnScrollListener {
    private final DiscountListUI ui;

    DiscountListScrollListener(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // With 20 rows, loading starts once the scroll settles with row 19 visible. An empty list
        // never asks.
        if (state == SCROLL_STATE_IDLE && view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
            ui.loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }
}
