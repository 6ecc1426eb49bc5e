/*
 * Click handler on the discount screen that opens the discount list for lifeCategory, with the
 * default order and null as the first argument.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Lists the everyday-life discounts. */
class LifeClickListener implements View.OnClickListener {
    private final DiscountUI ui;

    LifeClickListener(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.startListActivity(null, DiscountUI.lifeCategory, DiscountOrderBy.ORDERBY_DEFAULT);
    }
}
