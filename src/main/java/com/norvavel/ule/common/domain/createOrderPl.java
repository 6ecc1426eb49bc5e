/*
 * After super(json) reads the result code, each element of orderArray becomes an order holding its
 * id and amount as text.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;

/**
 * The reply to creating orders: one order per store.
 */
public class createOrderPl extends ResultViewModle {
	/**
	 * Empty when orderArray is absent, so a success code may still come with no orders.
	 */
	public ArrayList<order> orderArray = new ArrayList<order>();

	public createOrderPl(d json) throws c {
		super(json);
		if (json.i("orderArray")) {
			b aOrderArray = json.e("orderArray");
			for (int i = 0; i < aOrderArray.a(); i++) {
				orderArray.add(new order(aOrderArray.b(i)));
			}
		}
	}

	/**
	 * A created order.
	 */
	public static class order {
		public String esc_orderid;
		public String orderAmount;

		public order(d json) throws c {
			if (json.i("esc_orderid")) {
				esc_orderid = json.h("esc_orderid");
			}
			if (json.i("orderAmount")) {
				orderAmount = json.h("orderAmount");
			}
		}
	}
}
