/*
 * Reads the order preview from a d: the parent fields, the overall prices, then one orderInfo per
 * store, each holding its itemList products. The coupon fields of each store are never read from
 * the reply; they start as no coupon and change only when other code assigns them.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * What the checked cart products cost, by store: each store's products, total, postage and the
 * coupon the user applies to it (couponState), and the prices of all of them.
 */
public class OrderConfirmInfo extends ResultViewModle {
	public enum CounponState {
		None, Success, Failure
	}

	public String prePrice;
	public String totalPrice;
	public List<orderInfo> orderInfo = new ArrayList<orderInfo>();

	public OrderConfirmInfo(d json) throws c {
		super(json);
		if (json.i("prePrice")) {
			prePrice = json.h("prePrice");
		}
		if (json.i("totalPrice")) {
			totalPrice = json.h("totalPrice");
		}
		if (json.i("orderInfo")) {
			b aOrderInfo = json.e("orderInfo");
			for (int i = 0; i < aOrderInfo.a(); i++) {
				// The nested type shares the name orderInfo with the list field; in a new
				// expression the name refers to the type.
				orderInfo.add(new orderInfo(aOrderInfo.b(i)));
			}
		}
	}

	/**
	 * The products of one store.
	 */
	public static class orderInfo {
		public String storeId;
		public String storeName;
		public String storeTotalPrice;
		public String merchantId;
		public String shopItem;
		public String freightAmount;
		/**
		 * These defaults keep the coupon fields non-null, so parsing couponPrice for a store
		 * without a coupon gives 0 instead of failing on null.
		 */
		public String couponInfo = "";
		public String couponPrice = "0";
		/**
		 * Every store starts as None, whatever the reply says.
		 */
		public CounponState couponState = CounponState.None;
		/**
		 * Starts empty, so a store without itemList has no products rather than null.
		 */
		public List<itemList> itemList = new ArrayList<itemList>();

		public orderInfo(d json) throws c {
			if (json.i("storeId")) {
				storeId = json.h("storeId");
			}
			if (json.i("storeName")) {
				storeName = json.h("storeName");
			}
			if (json.i("storeTotalPrice")) {
				storeTotalPrice = json.h("storeTotalPrice");
			}
			if (json.i("merchantId")) {
				merchantId = json.h("merchantId");
			}
			if (json.i("shopItem")) {
				shopItem = json.h("shopItem");
			}
			if (json.i("freightAmount")) {
				freightAmount = json.h("freightAmount");
			}
			if (json.i("itemList")) {
				b aItemList = json.e("itemList");
				for (int i = 0; i < aItemList.a(); i++) {
					itemList.add(new itemList(aItemList.b(i)));
				}
			}
		}
	}

	/**
	 * A product of a store.
	 */
	public static class itemList {
		public String itemId;
		public String itemName;
		/**
		 * Quantities and prices are text; parse itemNum and itemSalePrice before multiplying, and
		 * allow either to be null.
		 */
		public String itemNum;
		public String itemPicUrl;
		public String itemSalePrice;
		public String colorName;
		public String specificationName;

		public itemList(d json) throws c {
			if (json.i("itemId")) {
				itemId = json.h("itemId");
			}
			if (json.i("itemName")) {
				itemName = json.h("itemName");
			}
			if (json.i("itemNum")) {
				itemNum = json.h("itemNum");
			}
			if (json.i("itemPicUrl")) {
				itemPicUrl = json.h("itemPicUrl");
			}
			if (json.i("itemSalePrice")) {
				itemSalePrice = json.h("itemSalePrice");
			}
			if (json.i("colorName")) {
				colorName = json.h("colorName");
			}
			if (json.i("specificationName")) {
				specificationName = json.h("specificationName");
			}
		}
	}
}
