/*
 * Reads the result code, then the card balance as text, left null when uleCardBalance is absent.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The balance of the user's prepaid cards.
 */
public class UserBalanceInfo extends ResultViewModle {
	public String uleCardBalance;

	public UserBalanceInfo(d json) throws c {
		super(json);
		if (json.i("uleCardBalance")) {
			uleCardBalance = json.h("uleCardBalance");
		}
	}
}
