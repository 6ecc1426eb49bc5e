/*
 * Takes each row from CartAdapter.getView and hides five controls with GONE, so they take no space
 * in the row.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veltelio.android.subscription.Id;

import java.util.ArrayList;

/** The cart rows of an order: shown read-only, without check box, period and count buttons. */
public class CartAdapter2 extends CartAdapter {
	public CartAdapter2(Context context, ArrayList items) {
		super(context, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		int[] controls = { Id.cart_item_checkbox, Id.cart_item_period_start_btn, Id.cart_item_period_end_btn,
				Id.cart_item_quantity_cut, Id.cart_item_quantity_plus };
		for (int id : controls) {
			// This works because the parent inflates a fresh row on every call. The hidden
			// controls keep their click listeners but can't be tapped.
			row.findViewById(id).setVisibility(View.GONE);
		}
		return row;
	}
}
