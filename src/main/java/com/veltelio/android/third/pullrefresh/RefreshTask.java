/*
 * Lowers the header's top margin in steps of 20 until it reaches hiddenTopMargin, working off the
 * UI thread. Each step is published for the UI thread to apply, and the refresh is then marked
 * finished.
 */
package com.veltelio.android.third.pullrefresh;

import android.os.AsyncTask;
import android.view.ViewGroup;

/** Slides the refresh header back up out of sight and ends the refresh. */
public class RefreshTask extends AsyncTask<Void, Integer, Integer> {
	private final RefreshableView view;

	public RefreshTask(RefreshableView view) {
		this.view = view;
	}

	protected Integer doInBackground(Void... unused) {
		view.headerParams = (ViewGroup.MarginLayoutParams) view.headerView.getLayoutParams();
		int topMargin = view.headerParams.topMargin;
		while (topMargin > view.hiddenTopMargin) {
			// The clamp makes the last step land exactly on hiddenTopMargin: from 0 with
			// hiddenTopMargin -50, it goes -20, -40, -50.
			topMargin = Math.max(topMargin - 20, view.hiddenTopMargin);
			publishProgress(topMargin);
			view.pause(10);
		}
		return view.hiddenTopMargin;
	}

	protected void onProgressUpdate(Integer... topMargin) {
		view.headerParams.topMargin = topMargin[0];
		view.headerView.setLayoutParams(view.headerParams);
	}

	protected void onPostExecute(Integer topMargin) {
		// The final margin is set even when the loop never ran.
		view.headerParams.topMargin = topMargin;
		view.headerView.setLayoutParams(view.headerParams);
		view.refreshState = RefreshableView.STATUS_REFRESH_FINISHED;
	}
}
