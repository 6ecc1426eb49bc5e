/*
 * Opens DiscountUI's list screen with a null first argument, the entertainment category and the
 * default order.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Lists the entertainment discounts. */
class EntertainmentClickListener implements View.OnClickListener {
    private final DiscountUI ui;

    EntertainmentClickListener(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.startListActivity(null, DiscountUI.entertainmentCategory, DiscountOrderBy.ORDERBY_DEFAULT);
    }
}
