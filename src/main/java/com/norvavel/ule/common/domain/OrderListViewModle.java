/*
 * Parses a page of orders. super(json) reads the result code, then a present orderInfo object is
 * parsed, turning each element of its orders array into an Order.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's orders.
 */
public class OrderListViewModle extends ResultViewModle {
	/**
	 * Null when the reply lacks orderInfo.
	 */
	public orderInfo orderInfo;

	public OrderListViewModle(d json) throws c {
		super(json);
		if (json.i("orderInfo")) {
			orderInfo = new orderInfo(json.f("orderInfo"));
		}
	}

	/**
	 * The orders of the page and the count of all of them.
	 */
	public static class orderInfo {
		public String order_count;
		/**
		 * Empty, not null, when orders is absent; order_count is not checked against its size.
		 */
		public List<Order> orders = new ArrayList<Order>();

		public orderInfo(d json) throws c {
			if (json.i("order_count")) {
				order_count = json.h("order_count");
			}
			if (json.i("orders")) {
				b aOrders = json.e("orders");
				for (int i = 0; i < aOrders.a(); i++) {
					orders.add(new Order(aOrders.b(i)));
				}
			}
		}
	}
}
