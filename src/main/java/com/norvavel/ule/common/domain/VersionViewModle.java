/*
 * Carries no field of its own; ResultViewModle reads the result code and message.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a client version query.
 */
public class VersionViewModle extends ResultViewModle {

	public VersionViewModle(d json) throws c {
		super(json);
	}
}
