/*
 * Fixed code 3841; the range is kept as the given text and never parsed here.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 3841: the search range, in kilometres, chosen for nearby post offices. */
public class UleEventSelectDistance extends UleEvent {
	public String mRange;

	public UleEventSelectDistance(String range) {
		super(3841);
		mRange = range;
	}
}
