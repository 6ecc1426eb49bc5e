/*
 * Shows each filter choice as one line; the list must hold only strings, or the cast in line1
 * fails.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.List;

/** The choices of an order filter (period or status). */
public class FilterListAdapter extends TextListAdapter {
	public FilterListAdapter(Context context, List groups) {
		super(context, groups);
	}

	String line1(Object item) {
		return (String) item;
	}
}
