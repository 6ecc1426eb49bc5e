/*
 * Reads amount and operateType as text after the parent constructor; either stays null when its i
 * check fails, so check for null before comparing.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a prepaid-card payment: the amount paid and whether it paid the order in full.
 */
public class BindUleCardResult extends ResultViewModle {
	public String amount;
	public String operateType;

	public BindUleCardResult(d json) throws c {
		super(json);
		if (json.i("amount")) {
			amount = json.h("amount");
		}
		if (json.i("operateType")) {
			operateType = json.h("operateType");
		}
	}
}
