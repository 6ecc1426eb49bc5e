/*
 * Holds one delivery address as text fields. The second constructor fills them from a d, and the
 * empty one leaves every field null for code that sets them itself.
 */
package com.norvavel.ule.common.domain;

import a.b.a.c;
import a.b.a.d;

/**
 * A delivery address of the user; ismyprimaryaddress is "1" for the default one.
 */
public class Address {
	public String addressId;
	public String userName;
	public String phoneNumber;
	public String postalCode;
	public String provinceId;
	public String provinceName;
	public String cityId;
	public String cityName;
	public String areaId;
	public String areaName;
	public String userAddress;
	/**
	 * Compared as text: "1" marks the default, and any other value, or null, does not.
	 */
	public String ismyprimaryaddress;

	public Address() {
	}

	public Address(d json) throws c {
		// Each field is set only when its i check passes and otherwise stays null, so readers must
		// allow null for any field.
		if (json.i("addressId")) {
			addressId = json.h("addressId");
		}
		if (json.i("userName")) {
			userName = json.h("userName");
		}
		if (json.i("phoneNumber")) {
			phoneNumber = json.h("phoneNumber");
		}
		if (json.i("postalCode")) {
			postalCode = json.h("postalCode");
		}
		if (json.i("provinceId")) {
			provinceId = json.h("provinceId");
		}
		if (json.i("provinceName")) {
			provinceName = json.h("provinceName");
		}
		if (json.i("cityId")) {
			cityId = json.h("cityId");
		}
		if (json.i("cityName")) {
			cityName = json.h("cityName");
		}
		if (json.i("areaId")) {
			areaId = json.h("areaId");
		}
		if (json.i("areaName")) {
			areaName = json.h("areaName");
		}
		if (json.i("userAddress")) {
			userAddress = json.h("userAddress");
		}
		if (json.i("ismyprimaryaddress")) {
			ismyprimaryaddress = json.h("ismyprimaryaddress");
		}
	}
}
