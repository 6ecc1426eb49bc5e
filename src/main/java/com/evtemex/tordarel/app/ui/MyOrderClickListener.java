/*
 * Click handler on the discount screen that starts DiscountOrderListUI, the list of the user's
 * orders, as a new activity.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Opens the user's discount orders. */
class MyOrderClickListener implements View.OnClickListener {
    private final DiscountUI ui;

    MyOrderClickListener(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.startActivity(new android.content.Intent(ui, DiscountOrderListUI.class));
    }
}
