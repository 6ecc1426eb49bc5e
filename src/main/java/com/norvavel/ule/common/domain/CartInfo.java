/*
 * Holds a cart read from a d, together with the user's pending edits to it. Each PrdItemInfos
 * keeps confirmed values (isChecked, itemCount) next to working ones (tmpIsChecked, tmpNum). The
 * counting methods read only the working values, the two async methods copy between the two sets,
 * and copyCartStatus carries edit mode and selection over from the previous cart after a reload.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cart: its stores with their products, the number of products (total) and the
 * prices of the whole cart. Each product's tmpIsChecked and tmpNum hold the user's edits until
 * they are confirmed.
 */
public class CartInfo {
	public int total;
	public String prePrice;
	public String totalPrice;
	public List<StoreInfos> storeInfos = new ArrayList<StoreInfos>();

	public CartInfo(d json) throws c {
		if (json.i("total")) {
			total = json.d("total");
		}
		if (json.i("prePrice")) {
			prePrice = json.h("prePrice");
		}
		if (json.i("totalPrice")) {
			totalPrice = json.h("totalPrice");
		}
		if (json.i("storeInfos")) {
			b aStoreInfos = json.e("storeInfos");
			for (int i = 0; i < aStoreInfos.a(); i++) {
				storeInfos.add(new StoreInfos(aStoreInfos.b(i)));
			}
		}
	}

	/**
	 * Counts product lines, not pieces: a store with two lines of quantity 3 adds 2.
	 */
	public int getAllCartProductCount() {
		int count = 0;
		for (StoreInfos store : storeInfos) {
			count += store.itemInfos.size();
		}
		return count;
	}

	/**
	 * Uses tmpIsChecked, so the result follows the user's unconfirmed selection, listed store by
	 * store in product order.
	 */
	public ArrayList<PrdItemInfos> getAllCartCheckedPrds() {
		ArrayList<PrdItemInfos> checked = new ArrayList<PrdItemInfos>();
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				if (prd.tmpIsChecked) {
					checked.add(prd);
				}
			}
		}
		return checked;
	}

	public int getAllCartCheckedProductCount() {
		return getAllCartCheckedPrds().size();
	}

	/** The pieces of the checked products, each counted tmpNum times. */
	public int getAllCartCheckedProductNum() {
		// Two checked lines with tmpNum 2 and 3 give 5; unchecked lines add nothing.
		int num = 0;
		for (PrdItemInfos prd : getAllCartCheckedPrds()) {
			num += prd.tmpNum;
		}
		return num;
	}

	public boolean isCartProductCheckChanged() {
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				if (prd.isCheckedChanged()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The selection the user made is now the confirmed one. */
	public void asyncCartCheckedPrdState() {
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				prd.isChecked = prd.tmpIsChecked;
			}
		}
	}

	/** Quantities edited in stores no longer in edit mode go back to the cart's. */
	public void asyncPrdNumUnEditStore() {
		for (StoreInfos store : storeInfos) {
			// Stores in edit mode keep their tmpNum, so pending quantity edits survive.
			if (!store.isEdit) {
				for (PrdItemInfos prd : store.itemInfos) {
					prd.tmpNum = prd.itemCount;
				}
			}
		}
	}

	public boolean hasEditStoreInCart() {
		for (StoreInfos store : storeInfos) {
			if (store.isEdit) {
				return true;
			}
		}
		return false;
	}

	/** A reloaded cart keeps the edit mode of its stores and the selection of its products. */
	public void copyCartStatus(CartInfo old) {
		// With no previous cart, every store and product keeps its freshly read state.
		if (old == null) {
			return;
		}
		for (StoreInfos store : storeInfos) {
			for (StoreInfos oldStore : old.storeInfos) {
				// Stores are matched by storeId; a store with a null id is never matched and keeps
				// its new state.
				if (store.storeId != null && store.storeId.equals(oldStore.storeId)) {
					store.isEdit = oldStore.isEdit;
					for (PrdItemInfos prd : store.itemInfos) {
						for (PrdItemInfos oldPrd : oldStore.itemInfos) {
							// Stops at the first old product for which copyPrdState returns true,
							// so each product takes its state from one match at most.
							if (prd.copyPrdState(oldPrd)) {
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("cart total = " + total);
		for (StoreInfos store : storeInfos) {
			for (PrdItemInfos prd : store.itemInfos) {
				s.append('\n').append(prd.toString());
			}
		}
		return s.toString();
	}
}
