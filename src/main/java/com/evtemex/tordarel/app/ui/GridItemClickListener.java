/*
 * Runs whenever DiscountListUI's category popup closes and hides the arrow that marks the category
 * tab as open. It reacts to the close, not to a tapped grid item.
 */
package com.evtemex.tordarel.app.ui;

import android.widget.PopupWindow;

import com.evtemex.android.common.view.ViewHelper;
import com.talvilix.tordarel.android.R;

/** The category popup closed: its tab's arrow goes away. */
class GridItemClickListener implements PopupWindow.OnDismissListener {
    private final DiscountListUI ui;

    GridItemClickListener(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onDismiss() {
        ViewHelper.hide(ui, R.id.discount_list_filter_categories_tab_selectedarrow);
    }
}
