/*
 * Reads the list of addresses after the parent constructor has handled the same d.
 */
package com.norvavel.ule.common.domain;

import a.b.a.b;
import a.b.a.c;
import a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's delivery addresses.
 */
public class AddressListViewModle extends ResultViewModle {
	/**
	 * Starts empty, so a reply without addressInfo gives an empty list, never null.
	 */
	public List<Address> addressInfo = new ArrayList<Address>();

	public AddressListViewModle(d json) throws c {
		super(json);
		if (json.i("addressInfo")) {
			b aAddressInfo = json.e("addressInfo");
			for (int i = 0; i < aAddressInfo.a(); i++) {
				addressInfo.add(new Address(aAddressInfo.b(i)));
			}
		}
	}
}
