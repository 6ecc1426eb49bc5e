/*
 * Fixed code 16384, pairing a store id with its coupon code text, both stored as given.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 16384: the coupon code chosen for the order of a store. */
public class UleEventCouponInfo extends UleEvent {
	public String storid;
	public String codeInfo;

	public UleEventCouponInfo(String storid, String codeInfo) {
		super(16384);
		this.storid = storid;
		this.codeInfo = codeInfo;
	}
}
