/*
 * The caller picks one of the codes; every count starts at 0 until the sender fills it in.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 4609-4612: order counts for the personal centre. */
public class UleEventPersonOrderInfo extends UleEvent {
	public int addUnpaid;
	public int subUnpaid_addPaid;
	public int totalUnpaid;
	public int totalUnConfirm;
	public int totalUnFeedback;

	public UleEventPersonOrderInfo(int event) {
		super(event);
	}
}
