/*
 * Reads a city's id and name, each left null when its i check fails.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A city of a province.
 */
public class City {
	public String cityId;
	public String cityName;

	public City(d json) throws c {
		if (json.i("cityId")) {
			cityId = json.h("cityId");
		}
		if (json.i("cityName")) {
			cityName = json.h("cityName");
		}
	}
}
