/*
 * Finishes the form without setting a result, so the caller receives a cancel and nothing is
 * saved.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.view.View;

/** Return button of the address form: closes it unsaved. */
public class AddReturnListener implements View.OnClickListener {
	private final Activity activity;

	public AddReturnListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
