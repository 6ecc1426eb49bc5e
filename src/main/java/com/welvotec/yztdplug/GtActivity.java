/*
 * Subclasses override doTimeMethod and doReturnMethod. The registry is static, so one list is
 * shared by every screen in the process.
 */
package com.welvotec.yztdplug;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the delivery plug-in's screens. showDialog(title, msg) shows a progress dialog, runs
 * doTimeMethod (the server request) off the UI thread, then doReturnMethod (the reply) on it.
 * The screens added with addActivity can be closed together with exitallActivity.
 */
public class GtActivity extends Activity {
	/**
	 * An activity stays held here until onDestroy removes it or exitallActivity clears the list.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exitallActivity() {
		// The loop iterates a copy, so the list can change while the activities are being
		// finished.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	protected void doTimeMethod() {
	}

	protected void doReturnMethod() {
	}

	public void showDialog(String title, String msg) {
		// The dialog is indeterminate and not cancelable, so the user waits until doTimeMethod
		// returns; it is dismissed on the UI thread before doReturnMethod runs.
		final ProgressDialog progress = ProgressDialog.show(this, title, msg, true, false);
		new Thread(new Runnable() {
			public void run() {
				doTimeMethod();
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						doReturnMethod();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}
}
