/*
 * Reads combinOrderId as text after the parent constructor, leaving it null when the key's i check
 * fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to combining orders: the combined order's id.
 */
public class OrderCombine extends ResultViewModle {
	public String combinOrderId;

	public OrderCombine(d json) throws c {
		super(json);
		if (json.i("combinOrderId")) {
			combinOrderId = json.h("combinOrderId");
		}
	}
}
