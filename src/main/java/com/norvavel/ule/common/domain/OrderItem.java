/*
 * Fills one order line from a d object. Each key is copied into its same-named field only when
 * json.i returns true for it, so a missing key leaves null, or 0 for product_num.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A product of a delivery of an order. is_comment is "true" once the user commented on it.
 */
public class OrderItem {
	public String item_id;
	public String listing_id;
	public String product_name;
	public String product_pic;
	public String attribute;
	/**
	 * Kept as the text received; nothing here parses it as a number.
	 */
	public String sal_price;
	public String is_comment;
	/**
	 * The only field read through json.l rather than json.h.
	 */
	public int product_num;

	public OrderItem(d json) throws c {
		if (json.i("item_id")) {
			item_id = json.h("item_id");
		}
		if (json.i("listing_id")) {
			listing_id = json.h("listing_id");
		}
		if (json.i("product_name")) {
			product_name = json.h("product_name");
		}
		if (json.i("product_pic")) {
			product_pic = json.h("product_pic");
		}
		if (json.i("attribute")) {
			attribute = json.h("attribute");
		}
		if (json.i("sal_price")) {
			sal_price = json.h("sal_price");
		}
		if (json.i("is_comment")) {
			is_comment = json.h("is_comment");
		}
		if (json.i("product_num")) {
			product_num = json.l("product_num");
		}
	}
}
