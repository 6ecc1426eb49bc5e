/*
 * Fixed code 1542, with the picked area stored exactly as given, possibly null.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

/** 1542: province, city and area picked in AddressArea. */
public class UleEventArea extends UleEvent {
	public AddressNew.AddressInfo mAddressArea;

	public UleEventArea(AddressNew.AddressInfo area) {
		super(1542);
		mAddressArea = area;
	}
}
