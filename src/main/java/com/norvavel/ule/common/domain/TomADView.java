/*
 * Holds only the result code and message read by ResultViewModle.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * An ad reply.
 */
public class TomADView extends ResultViewModle {

	public TomADView(d json) throws c {
		super(json);
	}
}
