/*
 * Order click handler for the order list's adapter; it passes the tapped OrderItem2 straight to
 * the screen's openOrderDetail.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.ui.adapter.OrderAdapter;
import com.evtemex.tordarel.app.ui.adapter.OrderItem2;

/** A tapped order opens its discount. */
class OrderItemClickListener implements OrderAdapter.OnOrderClickListener {
    private final DiscountOrderListUI ui;

    OrderItemClickListener(DiscountOrderListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onOrderClick(OrderItem2 item) {
        ui.openOrderDetail(item);
    }
}
