/*
 * Base of the reply models; subclasses call super(json) first, reading the result code before
 * their own keys.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

import java.io.Serializable;

/**
 * The part every shop reply has: returnCode ("0000" is 0, success) and returnMessage.
 */
public class ResultViewModle implements Serializable {
	public int returnCode;
	public String returnMessage;

	public ResultViewModle() {
	}

	public ResultViewModle(d json) throws c {
		// Trimmed before parsing, so " 0000 " gives 0; a non-numeric code throws
		// NumberFormatException out of every subclass constructor.
		returnCode = Integer.parseInt(json.h("returnCode").trim());
		if (json.i("returnMessage")) {
			returnMessage = json.h("returnMessage");
		}
	}
}
