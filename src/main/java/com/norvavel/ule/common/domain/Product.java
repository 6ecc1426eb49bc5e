/*
 * Parses one list product, copying each present key into its field; listId goes through json.l,
 * and the rest stay text.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A product in a product list.
 */
public class Product {
	public int listId;
	public String listName;
	public String brandName;
	public String imgUrl;
	public String salePrice;
	public String marcketPrice;

	/**
	 * Leaves every field at null or 0, for a Product filled by hand.
	 */
	public Product() {
	}

	public Product(d json) throws c {
		if (json.i("listId")) {
			listId = json.l("listId");
		}
		if (json.i("listName")) {
			listName = json.h("listName");
		}
		if (json.i("brandName")) {
			brandName = json.h("brandName");
		}
		if (json.i("imgUrl")) {
			imgUrl = json.h("imgUrl");
		}
		if (json.i("salePrice")) {
			salePrice = json.h("salePrice");
		}
		if (json.i("marcketPrice")) {
			marcketPrice = json.h("marcketPrice");
		}
	}
}
