/*
 * Holds only ResultViewModle's result code and message.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a device id request.
 */
public class uleUUIDView extends ResultViewModle {

	public uleUUIDView(d json) throws c {
		super(json);
	}
}
