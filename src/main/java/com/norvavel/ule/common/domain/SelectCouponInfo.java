/*
 * Parses usable coupons in three levels. After super(json) reads the result code, each element of
 * couponInfoArray becomes a couponInfo for one store, and each element of its couponArray becomes
 * a couponList with every field kept as text.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons the user can use, by store.
 */
public class SelectCouponInfo extends ResultViewModle {
	/**
	 * Empty when couponInfoArray is absent; entries keep reply order and are not merged when they
	 * share a storeId.
	 */
	public List<couponInfo> couponInfoArray = new ArrayList<couponInfo>();

	public SelectCouponInfo(d json) throws c {
		super(json);
		if (json.i("couponInfoArray")) {
			b aCouponInfoArray = json.e("couponInfoArray");
			for (int i = 0; i < aCouponInfoArray.a(); i++) {
				couponInfoArray.add(new couponInfo(aCouponInfoArray.b(i)));
			}
		}
	}

	/**
	 * The coupons for one store.
	 */
	public static class couponInfo {
		public String storeId;
		/**
		 * Each element holds one coupon; empty when the store has no couponArray key.
		 */
		public ArrayList<couponList> couponArray = new ArrayList<couponList>();

		public couponInfo(d json) throws c {
			if (json.i("storeId")) {
				storeId = json.h("storeId");
			}
			if (json.i("couponArray")) {
				b aCouponArray = json.e("couponArray");
				for (int i = 0; i < aCouponArray.a(); i++) {
					couponArray.add(new couponList(aCouponArray.b(i)));
				}
			}
		}
	}

	/**
	 * A coupon.
	 */
	public static class couponList {
		public String id;
		public String couponCode;
		public String amount;
		/**
		 * activeDate and expiredDate stay raw text; nothing here compares them with the current
		 * time or with status.
		 */
		public String activeDate;
		public String expiredDate;
		public String status;
		public String storeId;
		public String couponDesc;

		public couponList(d json) throws c {
			if (json.i("id")) {
				id = json.h("id");
			}
			if (json.i("couponCode")) {
				couponCode = json.h("couponCode");
			}
			if (json.i("amount")) {
				amount = json.h("amount");
			}
			if (json.i("activeDate")) {
				activeDate = json.h("activeDate");
			}
			if (json.i("expiredDate")) {
				expiredDate = json.h("expiredDate");
			}
			if (json.i("status")) {
				status = json.h("status");
			}
			if (json.i("storeId")) {
				storeId = json.h("storeId");
			}
			if (json.i("couponDesc")) {
				couponDesc = json.h("couponDesc");
			}
		}
	}
}
