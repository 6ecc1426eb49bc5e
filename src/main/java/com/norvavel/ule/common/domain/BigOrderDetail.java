/*
 * Builds an order tree from a d in one pass of nested constructors: the order's own fields, then
 * each Delevery with its fields, then each Delevery's products as OrderItem entries.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * An order with its deliveries.
 */
public class BigOrderDetail {
	public String esc_orderid;
	public String big_order_amount;
	public String create_time;
	/**
	 * Starts empty, so an order without delevery has no packages rather than a null list.
	 */
	public List<Delevery> delevery = new ArrayList<Delevery>();

	/**
	 * A c thrown while reading any nested entry passes out of this constructor, so one bad package
	 * fails the whole order.
	 */
	public BigOrderDetail(d json) throws c {
		if (json.i("esc_orderid")) {
			esc_orderid = json.h("esc_orderid");
		}
		if (json.i("big_order_amount")) {
			big_order_amount = json.h("big_order_amount");
		}
		if (json.i("create_time")) {
			create_time = json.h("create_time");
		}
		if (json.i("delevery")) {
			b aDelevery = json.e("delevery");
			for (int i = 0; i < aDelevery.a(); i++) {
				delevery.add(new Delevery(aDelevery.b(i)));
			}
		}
	}

	/**
	 * One delivery (package) of the order.
	 */
	public static class Delevery {
		public String delevery_order_id;
		public String package_id;
		public String package_status;
		public String trans_amount;
		public String trans_name;
		public String trans_phone;
		public String trans_address;
		public List<OrderItem> prd = new ArrayList<OrderItem>();

		public Delevery(d json) throws c {
			if (json.i("delevery_order_id")) {
				delevery_order_id = json.h("delevery_order_id");
			}
			if (json.i("package_id")) {
				package_id = json.h("package_id");
			}
			if (json.i("package_status")) {
				package_status = json.h("package_status");
			}
			if (json.i("trans_amount")) {
				trans_amount = json.h("trans_amount");
			}
			// These three are read with o and no i check, unlike the fields above.
			trans_name = json.o("trans_name");
			trans_phone = json.o("trans_phone");
			trans_address = json.o("trans_address");
			if (json.i("prd")) {
				b aPrd = json.e("prd");
				for (int i = 0; i < aPrd.a(); i++) {
					prd.add(new OrderItem(aPrd.b(i)));
				}
			}
		}
	}
}
