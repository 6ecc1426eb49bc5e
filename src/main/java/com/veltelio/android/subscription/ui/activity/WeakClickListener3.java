/*
 * Finishes the activity it was built with whenever the attached view is clicked; it keeps no other
 * state and does nothing else.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.view.View;

/** Return button of the special-ticket detail: closes it. */
public class WeakClickListener3 implements View.OnClickListener {
	private final Activity activity;

	public WeakClickListener3(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
