/*
 * Posts the screen's requestParams, then on the UI thread parses the addresses into the screen and
 * rebuilds its list; any exception in either step only shows a toast.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.Toast;

/** Loads the user's addresses ({"returnCode":"0000","addresses":[...]}) into the address book. */
public class AddressFetchTask extends PostTask {
	private final Addr_manage_activity screen;

	public AddressFetchTask(Addr_manage_activity screen, String url) {
		super(url, screen.requestParams);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		try {
			screen.parseAddresses(result);
			screen.setupList();
		} catch (Exception e) {
			Toast.makeText(screen, "地址加载失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}
}
