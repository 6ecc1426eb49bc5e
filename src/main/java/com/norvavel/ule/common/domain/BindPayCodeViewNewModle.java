/*
 * Reads amount and serialNoReq after the parent's fields; both are kept as text, and each is left
 * null when its i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a bank-card payment code request: the amount and the serial number the confirmation
 * quotes.
 */
public class BindPayCodeViewNewModle extends ResultViewModle {
	public String amount;
	public String serialNoReq;

	public BindPayCodeViewNewModle(d json) throws c {
		super(json);
		if (json.i("amount")) {
			amount = json.h("amount");
		}
		if (json.i("serialNoReq")) {
			serialNoReq = json.h("serialNoReq");
		}
	}
}
