/*
 * Shows each address, held as a map, as two lines of text built from its fields.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The address book: name and phone, then the full address. */
public class AddressListAdapter extends TextListAdapter {
	public AddressListAdapter(Context context, List addresses) {
		super(context, addresses);
	}

	String line1(Object item) {
		Map addr = (Map) item;
		return addr.get("name") + "  " + addr.get("tel");
	}

	String line2(Object item) {
		Map addr = (Map) item;
		// The leading empty string makes the plus signs join text. A missing part prints as null,
		// and no separators are put between the parts.
		return "" + addr.get("provinceName") + addr.get("cityName") + addr.get("countyName") + addr.get("detailAddress");
	}
}
