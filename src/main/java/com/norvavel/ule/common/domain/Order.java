/*
 * Reads one order, its packages and each package's products from a d, in nested constructors run
 * in one pass. All values read are text; isChoose alone is local state that the reply never sets,
 * and it starts false.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * An order of the user with its deliveries. isConfirmOrder is "true" once its receipt is
 * confirmed; isChoose marks it for paying together.
 */
public class Order {
	public String order_id;
	public String esc_orderid;
	public String create_time;
	public String order_amount;
	/**
	 * Text, so test it with "true".equals, which treats null as unconfirmed.
	 */
	public String isConfirmOrder;
	public List<Delevery> delevery = new ArrayList<Delevery>();
	/**
	 * A freshly read Order starts with this false, so a reload loses the selection.
	 */
	public boolean isChoose;

	public Order(d json) throws c {
		if (json.i("order_id")) {
			order_id = json.h("order_id");
		}
		if (json.i("esc_orderid")) {
			esc_orderid = json.h("esc_orderid");
		}
		if (json.i("create_time")) {
			create_time = json.h("create_time");
		}
		if (json.i("order_amount")) {
			order_amount = json.h("order_amount");
		}
		if (json.i("isConfirmOrder")) {
			isConfirmOrder = json.h("isConfirmOrder");
		}
		if (json.i("delevery")) {
			b aDelevery = json.e("delevery");
			for (int i = 0; i < aDelevery.a(); i++) {
				// A c from any package or product passes out of this constructor, so one bad entry
				// fails the whole order.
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
		public List<Prd> prd = new ArrayList<Prd>();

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
			if (json.i("prd")) {
				b aPrd = json.e("prd");
				for (int i = 0; i < aPrd.a(); i++) {
					prd.add(new Prd(aPrd.b(i)));
				}
			}
		}
	}

	/**
	 * A product of a delivery.
	 */
	public static class Prd {
		public String product_pic;
		public String product_num;
		/**
		 * product_num is text; parse it before summing pieces.
		 */
		public String is_comment;

		public Prd(d json) throws c {
			if (json.i("product_pic")) {
				product_pic = json.h("product_pic");
			}
			if (json.i("product_num")) {
				product_num = json.h("product_num");
			}
			if (json.i("is_comment")) {
				is_comment = json.h("is_comment");
			}
		}
	}
}
