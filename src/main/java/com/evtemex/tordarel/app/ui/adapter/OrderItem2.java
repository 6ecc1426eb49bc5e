/*
 * A holder wrapping one OrderInfo; order must be set before the row is drawn.
 */
package com.evtemex.tordarel.app.ui.adapter;

import com.evtemex.tordarel.app.model.OrderInfo;

/** A row of the order list. */
public class OrderItem2 {
    public OrderInfo order;
}
