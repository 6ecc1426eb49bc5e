/*
 * Adapts a raw list of PostOfficeModle.PostOffice objects to two-line system list rows, reusing
 * recycled row views.
 */
package com.norvavel.ule.post.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.domain.PostOfficeModle;

import java.util.List;

/** The post offices near the user: name and address. */
public class postOfficeAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Every element must be a PostOffice, or getView throws ClassCastException.
	 */
	private final List offices;

	public postOfficeAdapter(Context context, List offices) {
		this.context = context;
		this.offices = offices;
	}

	@Override
	public int getCount() {
		return offices.size();
	}

	@Override
	public Object getItem(int position) {
		return offices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the row position, not the office.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its views and only has its two texts replaced.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PostOfficeModle.PostOffice office = (PostOfficeModle.PostOffice) offices.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(office.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(office.address);
		return convertView;
	}
}
