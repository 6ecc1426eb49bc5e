/*
 * The two-argument constructor fixes code 1793; the three-argument one lets the sender pick the
 * code, such as 1794, and keeps from and the scanned text.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 1793 (1794 for the personal centre): a scanned code; from is the request it answers. */
public class UleEventBarCode extends UleEvent {
	public int from;
	public String barCode;

	public UleEventBarCode(int requestCode, String content) {
		this(1793, requestCode, content);
	}

	public UleEventBarCode(int event, int from, String content) {
		super(event);
		this.from = from;
		barCode = content;
	}
}
