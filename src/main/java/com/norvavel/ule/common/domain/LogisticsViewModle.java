/*
 * Wraps one packageinfo built from packageInfo, which stays null when the key's i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * The tracking of a package.
 */
public class LogisticsViewModle extends ResultViewModle {
	public packageinfo packageInfo;

	public LogisticsViewModle(d json) throws c {
		super(json);
		if (json.i("packageInfo")) {
			packageInfo = new packageinfo(json.f("packageInfo"));
		}
	}
}
