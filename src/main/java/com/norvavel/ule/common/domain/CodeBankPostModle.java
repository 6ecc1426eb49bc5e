/*
 * Reads payApySerNo as text after the parent constructor; it stays null when its i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a bank payment request: its serial number.
 */
public class CodeBankPostModle extends ResultViewModle {
	public String payApySerNo;

	public CodeBankPostModle(d json) throws c {
		super(json);
		if (json.i("payApySerNo")) {
			payApySerNo = json.h("payApySerNo");
		}
	}
}
