/*
 * Wraps one BigOrderDetail from orderInfo; orderInfo stays null when the key's i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The details of one order.
 */
public class BigOrderDetailViewModle extends ResultViewModle {
	public BigOrderDetail orderInfo;

	public BigOrderDetailViewModle(d json) throws c {
		super(json);
		if (json.i("orderInfo")) {
			orderInfo = new BigOrderDetail(json.f("orderInfo"));
		}
	}
}
