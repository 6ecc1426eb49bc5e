/*
 * Reads the result code, then one flag.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * Whether the user has set a payment password.
 */
public class ResultHaspwdModle extends ResultViewModle {
	public boolean isSetPaymentPwd;

	public ResultHaspwdModle(d json) throws c {
		super(json);
		if (json.i("isSetPaymentPwd")) {
			// parseBoolean gives true only for "true", ignoring case; other text or a missing key
			// leaves false.
			isSetPaymentPwd = Boolean.parseBoolean(json.h("isSetPaymentPwd"));
		}
	}
}
