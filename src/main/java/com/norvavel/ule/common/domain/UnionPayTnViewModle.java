/*
 * Reads the result code, then tn as text; tn stays null when the reply lacks it.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The UnionPay transaction number for an order.
 */
public class UnionPayTnViewModle extends ResultViewModle {
	public String tn;

	public UnionPayTnViewModle(d json) throws c {
		super(json);
		if (json.i("tn")) {
			tn = json.h("tn");
		}
	}
}
