/*
 * Flips the flag at the tapped position in checkedFlags, redraws the rows so their check boxes
 * follow, and recounts the total; the screen argument is unused.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a cart row selects or unselects it. */
public class CartItemClickListener implements AdapterView.OnItemClickListener {
	public CartItemClickListener(CartActivity screen) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		java.util.ArrayList flags = CartActivity.cartAdapter.checkedFlags;
		flags.set(position, Boolean.valueOf(!((Boolean) flags.get(position)).booleanValue()));
		CartActivity.cartAdapter.notifyDataSetChanged();
		CartActivity.refreshSummary();
	}
}
