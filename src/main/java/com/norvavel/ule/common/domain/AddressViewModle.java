/*
 * Wraps a single Address read from addressInfo; without that key addressInfo stays null, unlike
 * the list models.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * One delivery address (the default one, or the one asked for).
 */
public class AddressViewModle extends ResultViewModle {
	public Address addressInfo;

	public AddressViewModle(d json) throws c {
		super(json);
		if (json.i("addressInfo")) {
			addressInfo = new Address(json.f("addressInfo"));
		}
	}
}
