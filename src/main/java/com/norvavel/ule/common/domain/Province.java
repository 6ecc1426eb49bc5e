/*
 * Reads a province's id and name as text; either stays null when its key is missing.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A province.
 */
public class Province {
	public String provinceId;
	public String provinceName;

	public Province(d json) throws c {
		if (json.i("provinceId")) {
			provinceId = json.h("provinceId");
		}
		if (json.i("provinceName")) {
			provinceName = json.h("provinceName");
		}
	}
}
