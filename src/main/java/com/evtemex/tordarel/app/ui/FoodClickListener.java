/*
 * Opens DiscountUI's list screen with a null first argument, the food category and the default
 * order.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Lists the food discounts. */
class FoodClickListener implements View.OnClickListener {
    private final DiscountUI ui;

    FoodClickListener(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.startListActivity(null, DiscountUI.foodCategory, DiscountOrderBy.ORDERBY_DEFAULT);
    }
}
