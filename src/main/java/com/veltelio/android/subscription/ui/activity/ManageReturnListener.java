/*
 * Finishes the book without a result, so a screen that asked for an address receives a cancel and
 * no addr_map.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.view.View;

/** Return button of the address book: closes it. */
public class ManageReturnListener implements View.OnClickListener {
	private final Activity activity;

	public ManageReturnListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
