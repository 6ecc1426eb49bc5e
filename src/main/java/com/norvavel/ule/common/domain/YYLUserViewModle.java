/*
 * Adds no keys; only ResultViewModle's result code and message are read.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a lottery user creation.
 */
public class YYLUserViewModle extends ResultViewModle {

	public YYLUserViewModle(d json) throws c {
		super(json);
	}
}
