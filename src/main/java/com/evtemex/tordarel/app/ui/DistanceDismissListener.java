/*
 * Runs whenever DiscountListUI's distance popup closes, however it was closed, and hides the arrow
 * that marks the distance tab as open.
 */
package com.evtemex.tordarel.app.ui;

import android.widget.PopupWindow;

import com.evtemex.android.common.view.ViewHelper;
import com.talvilix.tordarel.android.R;

/** The distance popup closed: its tab's arrow goes away. */
class DistanceDismissListener implements PopupWindow.OnDismissListener {
    private final DiscountListUI ui;

    DistanceDismissListener(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onDismiss() {
        ViewHelper.hide(ui, R.id.discount_list_filter_distance_tab_selectedarrow);
    }
}
