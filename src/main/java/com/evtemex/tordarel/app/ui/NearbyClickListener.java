/*
 * Click handler on the discount screen that opens the discount list for allCategory with
 * ORDERBY_10 order and null as the first argument.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Lists all discounts, nearest first. */
class NearbyClickListener implements View.OnClickListener {
    private final DiscountUI ui;

    NearbyClickListener(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.startListActivity(null, DiscountUI.allCategory, DiscountOrderBy.ORDERBY_10);
    }
}
