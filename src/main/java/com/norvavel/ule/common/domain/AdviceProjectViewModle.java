/*
 * Adds nothing to ResultViewModle; everything it holds comes from the parent constructor.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The reply to a suggestion request.
 */
public class AdviceProjectViewModle extends ResultViewModle {

	public AdviceProjectViewModle(d json) throws c {
		super(json);
	}
}
