/*
 * Passes the object to ResultViewModle and copies its popularity value, leaving popularity null
 * when i does not report that key.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

public class PopularityViewModle extends ResultViewModle {
	public String popularity;
	public PopularityViewModle(d  PopularityViewModleJson) throws c{
		super(PopularityViewModleJson);
		if (PopularityViewModleJson.i("popularity")) {
			popularity = PopularityViewModleJson.h("popularity");
		}
	}
}
