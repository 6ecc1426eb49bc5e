/*
 * Uses a plain ListView as the popup's content, sized to wrap its rows and focusable. With outside
 * touch enabled and a background set, a tap outside closes the list.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/** A list dropped below a view; the select listener gets the chosen row. */
public class DropdownPopup extends PopupWindow {
	private final ListView list;

	public DropdownPopup(Context context, ListAdapter adapter) {
		super(new ListView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		list = (ListView) getContentView();
		list.setAdapter(adapter);
		list.setBackgroundColor(0xFFFFFFFF);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
	}

	public void setSelectListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void show(View anchor, int x, int y) {
		// x and y offset the list from the anchor's bottom-left corner.
		showAsDropDown(anchor, x, y);
	}
}
