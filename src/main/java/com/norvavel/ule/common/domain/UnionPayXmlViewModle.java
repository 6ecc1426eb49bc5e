/*
 * Only the result code and message that ResultViewModle reads are kept.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a UnionPay order request.
 */
public class UnionPayXmlViewModle extends ResultViewModle {

	public UnionPayXmlViewModle(d json) throws c {
		super(json);
	}
}
