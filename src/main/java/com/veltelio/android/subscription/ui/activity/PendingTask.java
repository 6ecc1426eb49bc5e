/*
 * Runs the address form's pending request through PostTask and lets the form judge the reply on
 * the UI thread; a reply it accepts closes the form with RESULT_OK.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;

/** Sends the address form's save or delete; when the server takes it the form closes with RESULT_OK. */
public class PendingTask extends PostTask {
	private final Addr_add_activity screen;

	public PendingTask(Addr_add_activity screen) {
		super(ApiConstants.URL, screen.requestParams);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		try {
			if (screen.saveResult(result)) {
				screen.setResult(Addr_add_activity.RESULT_OK);
				screen.finish();
			}
		} catch (Exception e) {
			Toast.makeText(screen, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}
}
