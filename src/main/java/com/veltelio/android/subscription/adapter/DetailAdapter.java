/*
 * Shows each press of an order, held as a map, as name and count, then period and amount; a
 * missing key prints as null.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The presses of one order. */
public class DetailAdapter extends TextListAdapter {
	public DetailAdapter(Context context, List items) {
		super(context, items);
	}

	String line1(Object item) {
		Map press = (Map) item;
		return press.get("pressName") + "  " + press.get("itemCount") + "份";
	}

	String line2(Object item) {
		Map press = (Map) item;
		return press.get("startDate") + "~" + press.get("endDate") + "  ￥" + press.get("amount");
	}
}
