/*
 * Bridges the pull-to-refresh view to the catalogue screen: every completed pull starts a new
 * press list fetch.
 */
package com.veltelio.android.subscription.ui.activity;

/** Pull-to-refresh of the catalogue: fetches the press list again. */
public class RefreshListener implements com.veltelio.android.third.pullrefresh.RefreshListener {
	private final FirstActivity screen;

	public RefreshListener(FirstActivity screen) {
		this.screen = screen;
	}

	public void onRefresh() {
		screen.fetchPressList();
	}
}
