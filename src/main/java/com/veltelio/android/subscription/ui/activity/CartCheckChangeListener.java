/*
 * The screen argument is ignored: all state is reached through CartActivity's statics, and the
 * summary is recounted on every check change.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.CompoundButton;

/** A cart row's check box: recounts the selected total. */
public class CartCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	public CartCheckChangeListener(CartActivity screen) {
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CartActivity.refreshSummary();
	}
}
