/*
 * Reads a district's id and name, each left null when its i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A district of a city.
 */
public class Area {
	public String areaId;
	public String areaName;

	public Area(d json) throws c {
		if (json.i("areaId")) {
			areaId = json.h("areaId");
		}
		if (json.i("areaName")) {
			areaName = json.h("areaName");
		}
	}
}
