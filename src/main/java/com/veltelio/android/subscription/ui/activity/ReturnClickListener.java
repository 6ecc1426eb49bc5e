/*
 * Closes the activity it was built with whenever the attached view is clicked; it keeps no other
 * state.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.view.View;

/** Return button of the magazine detail: closes it. */
public class ReturnClickListener implements View.OnClickListener {
	private final Activity activity;

	public ReturnClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
