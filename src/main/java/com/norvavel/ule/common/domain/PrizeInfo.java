/*
 * Holds one prize record. prizeLevel and createTime are read with no presence check; description
 * and number are read only when i reports them.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

public class PrizeInfo {
	
	public PrizeInfo(d json) throws c{
		prizeLevel = json.h("prizeLevel");
		createTime = json.h("createTime");
		if (json.i("description")) {
			description = json.h("description");
		}
		if (json.i("number")) {
			number = json.h("number");
		}
	}
	public String prizeLevel;
	public String createTime;
	public String description;
	public String number;
	
}
