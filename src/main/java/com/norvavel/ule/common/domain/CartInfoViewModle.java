/*
 * Wraps one CartInfo from cartInfo, which stays null when the key's i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The user's cart.
 */
public class CartInfoViewModle extends ResultViewModle {
	public CartInfo cartInfo;

	public CartInfoViewModle(d json) throws c {
		super(json);
		if (json.i("cartInfo")) {
			cartInfo = new CartInfo(json.f("cartInfo"));
		}
	}
}
