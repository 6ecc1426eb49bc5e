/*
 * Lists category names from an array, one line each; Arrays.asList is fixed in size, so items
 * can't grow.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;

import java.util.Arrays;

/** The catalogue's category names, "全部" first. */
public class CategoryAdapter extends TextListAdapter {
	public CategoryAdapter(Context context, String[] classes) {
		super(context, Arrays.asList(classes));
	}

	String line1(Object item) {
		return (String) item;
	}
}
