/*
 * Wraps the cart total, boxed into mNum, under the fixed code 3847.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 3847: the cart count, for the product detail. */
public class UleEventAddToCarNum extends UleEvent {
	public Integer mNum;

	public UleEventAddToCarNum(int total) {
		super(3847);
		mNum = total;
	}
}
