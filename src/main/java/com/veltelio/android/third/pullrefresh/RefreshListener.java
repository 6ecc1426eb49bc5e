/*
 * Has one callback, which LoadTask calls from onPostExecute once the header shows the refreshing
 * state.
 */
package com.veltelio.android.third.pullrefresh;

/** Told, on the UI thread, when the user pulls the list down far enough and lets go. */
public interface RefreshListener {
	void onRefresh();
}
