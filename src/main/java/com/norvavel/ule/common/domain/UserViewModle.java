/*
 * Keeps just the result code and message from ResultViewModle.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a registration.
 */
public class UserViewModle extends ResultViewModle {

	public UserViewModle(d json) throws c {
		super(json);
	}
}
