/*
 * Click handler that opens DiscountUI's list for the static talentCategory.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Lists the beauty discounts. */
class TalentClickListener implements View.OnClickListener {
    private final DiscountUI ui;

    TalentClickListener(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        // Passes null as the first argument, with the default sort order.
        ui.startListActivity(null, DiscountUI.talentCategory, DiscountOrderBy.ORDERBY_DEFAULT);
    }
}
