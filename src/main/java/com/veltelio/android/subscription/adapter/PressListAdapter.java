/*
 * Shows each press of the ticket, held as a map, as name and count, then year, month range and
 * face value.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The presses of a special ticket. */
public class PressListAdapter extends TextListAdapter {
	public PressListAdapter(Context context, List pressList) {
		super(context, pressList);
	}

	String line1(Object item) {
		Map press = (Map) item;
		return press.get("pressName") + "  " + press.get("itemCount") + "份";
	}

	String line2(Object item) {
		Map press = (Map) item;
		// Example: beginMonth 1 and endMonth 6 give 1-6月 in the middle of the line.
		return press.get("validYear") + "年 " + press.get("beginMonth") + "-" + press.get("endMonth") + "月  面值￥" + press.get("faceValue");
	}
}
