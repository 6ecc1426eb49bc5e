/*
 * After super(json) reads the result code, each element of couponList becomes a coupon whose code,
 * status and amount are kept as text.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a coupon check: the coupon with its status ("1" valid) and amount.
 */
public class ResultCoupon extends ResultViewModle {
	/**
	 * Empty when couponList is absent, so check the size before reading the first entry.
	 */
	public List<coupon> couponList = new ArrayList<coupon>();

	public ResultCoupon(d json) throws c {
		super(json);
		if (json.i("couponList")) {
			b aCouponList = json.e("couponList");
			for (int i = 0; i < aCouponList.a(); i++) {
				couponList.add(new coupon(aCouponList.b(i)));
			}
		}
	}

	/**
	 * The checked coupon.
	 */
	public static class coupon {
		public String couponCode;
		public String status;
		public String amount;

		public coupon(d json) throws c {
			if (json.i("couponCode")) {
				couponCode = json.h("couponCode");
			}
			if (json.i("status")) {
				status = json.h("status");
			}
			if (json.i("amount")) {
				amount = json.h("amount");
			}
		}
	}
}
