/*
 * Parses one cart store and answers questions about it. The constructor copies the store fields
 * and turns itemInfos into PrdItemInfos, getNumChangedPrds gathers products whose quantity
 * changed, and the two has- methods test the promotion texts.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * One store of the cart with its products and prices. fillDiscount and buyGift describe the
 * store's promotions (an amount off above a sum, a gift with a purchase); empty when it has none.
 * isEdit is set while the user edits the store's quantities.
 */
public class StoreInfos {
	public String storeId;
	public String storeName;
	public String storePrePrice;
	public String storeTotalPrice;
	public String deliveryMarkName;
	public String fillDiscount;
	public String buyGift;
	public List<PrdItemInfos> itemInfos = new ArrayList<PrdItemInfos>();
	/**
	 * Not set by the constructor, so a parsed store starts at false; no reply key feeds it.
	 */
	public boolean isEdit;

	public StoreInfos(d json) throws c {
		if (json.i("storeId")) {
			storeId = json.h("storeId");
		}
		if (json.i("storeName")) {
			storeName = json.h("storeName");
		}
		if (json.i("storePrePrice")) {
			storePrePrice = json.h("storePrePrice");
		}
		if (json.i("storeTotalPrice")) {
			storeTotalPrice = json.h("storeTotalPrice");
		}
		if (json.i("deliveryMarkName")) {
			deliveryMarkName = json.h("deliveryMarkName");
		}
		if (json.i("fillDiscount")) {
			fillDiscount = json.h("fillDiscount");
		}
		if (json.i("buyGift")) {
			buyGift = json.h("buyGift");
		}
		if (json.i("itemInfos")) {
			b aItemInfos = json.e("itemInfos");
			for (int i = 0; i < aItemInfos.a(); i++) {
				itemInfos.add(new PrdItemInfos(aItemInfos.b(i)));
			}
		}
	}

	/**
	 * Builds a new list on each call, in itemInfos order, keeping products whose isNumChanged is
	 * true; when nothing changed the list is empty, never null.
	 */
	public ArrayList<PrdItemInfos> getNumChangedPrds() {
		ArrayList<PrdItemInfos> changed = new ArrayList<PrdItemInfos>();
		for (PrdItemInfos prd : itemInfos) {
			if (prd.isNumChanged()) {
				changed.add(prd);
			}
		}
		return changed;
	}

	public boolean hasPromotionDisCount() {
		// Null and "" both mean no promotion; any other text, even a single space, counts as one.
		return fillDiscount != null && fillDiscount.length() > 0;
	}

	public boolean hasPromotionGift() {
		return buyGift != null && buyGift.length() > 0;
	}
}
