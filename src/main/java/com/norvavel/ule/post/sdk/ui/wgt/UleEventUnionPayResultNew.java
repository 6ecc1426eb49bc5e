/*
 * Carries the fixed code 4098 and no fields of its own.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 4098: the UnionPay payment came back; OrderToPay then asks the server for the result. */
public class UleEventUnionPayResultNew extends UleEvent {
	public UleEventUnionPayResultNew(String payResult) {
		super(4098);
	}
}
