/*
 * Holds only the result code and message that ResultViewModle reads.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a quick-pay preparation.
 */
public class QuickPreViewModle extends ResultViewModle {

	public QuickPreViewModle(d json) throws c {
		super(json);
	}
}
