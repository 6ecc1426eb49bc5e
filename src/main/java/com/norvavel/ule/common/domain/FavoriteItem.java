/*
 * Reads one favourite from a d. Each text field stays null when its i check fails, so salPrice
 * must be null-checked and parsed before any arithmetic.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A product the user keeps as a favourite.
 */
public class FavoriteItem {
	public String listId;
	public String itemId;
	public String itemName;
	public String imgUrl;
	public String salPrice;

	public FavoriteItem(d json) throws c {
		if (json.i("listId")) {
			listId = json.h("listId");
		}
		if (json.i("itemId")) {
			itemId = json.h("itemId");
		}
		if (json.i("itemName")) {
			itemName = json.h("itemName");
		}
		if (json.i("imgUrl")) {
			imgUrl = json.h("imgUrl");
		}
		if (json.i("salPrice")) {
			salPrice = json.h("salPrice");
		}
	}
}
