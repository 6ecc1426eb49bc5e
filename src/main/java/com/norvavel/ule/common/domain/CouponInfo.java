/*
 * A plain holder whose text fields all start null; nothing here reads them from a reply.
 */
package com.norvavel.ule.common.domain;

/**
 * A coupon as the coupon list shows it.
 */
public class CouponInfo {
	public String id;
	public String code;
	public String amount;
	public String activeDate;
	public String expiredDate;
	public String status;
	public String storeID;
	public String couponDesc;

	public CouponInfo() {
	}
}
