/*
 * A BaseAdapter whose subclasses supply only line1 and, optionally, line2. It recycles rows and
 * fills the platform's two-line layout.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Rows of one or two lines of text (android.R.layout.simple_list_item_2); the plug-in's plain lists extend it. */
abstract class TextListAdapter extends BaseAdapter {
	final Context context;
	public List items;

	TextListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	abstract String line1(Object item);

	String line2(Object item) {
		return null;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused when given, so rows are inflated only when the list needs new
		// ones.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		Object item = items.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(line1(item));
		TextView second = (TextView) row.findViewById(android.R.id.text2);
		String text2 = line2(item);
		// The second line's visibility is set on every call because a recycled row may carry the
		// state of an earlier item; a null line2 hides it.
		second.setVisibility(text2 == null ? View.GONE : View.VISIBLE);
		second.setText(text2);
		return row;
	}
}
