/*
 * Moves the header's top margin down to 0 in steps of 20 off the UI thread, pausing 10 between
 * steps. Each step and the refreshing state are applied on the UI thread, and then the listener is
 * called.
 */
package com.veltelio.android.third.pullrefresh;

import android.os.AsyncTask;
import android.view.ViewGroup;

/** After a release past the threshold: shows the header at full height as refreshing, then asks the listener to refresh. */
public class LoadTask extends AsyncTask<Void, Integer, Void> {
	private final RefreshableView view;

	public LoadTask(RefreshableView view) {
		this.view = view;
	}

	protected Void doInBackground(Void... unused) {
		view.headerParams = (ViewGroup.MarginLayoutParams) view.headerView.getLayoutParams();
		int topMargin = view.headerParams.topMargin;
		// A margin of 50 moves through 30, 10 and 0. The closing publishProgress(0) still sets the
		// state and margin when the loop never runs.
		while (topMargin > 0) {
			topMargin = Math.max(topMargin - 20, 0);
			publishProgress(topMargin);
			view.pause(10);
		}
		publishProgress(0);
		return null;
	}

	protected void onProgressUpdate(Integer... topMargin) {
		view.refreshState = RefreshableView.STATUS_REFRESHING;
		view.updateHeader();
		view.headerParams.topMargin = topMargin[0];
		view.headerView.setLayoutParams(view.headerParams);
	}

	protected void onPostExecute(Void unused) {
		if (view.listener != null) {
			view.listener.onRefresh();
		}
	}
}
