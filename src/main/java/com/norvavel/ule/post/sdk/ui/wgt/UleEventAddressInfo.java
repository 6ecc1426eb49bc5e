/*
 * The event code comes from the caller; mAddress is null until the sender assigns it.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import com.norvavel.ule.common.domain.Address;

/** 1543: the address chosen for the order. */
public class UleEventAddressInfo extends UleEvent {
	public Address mAddress;

	public UleEventAddressInfo(int event) {
		super(event);
	}
}
