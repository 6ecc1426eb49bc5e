/*
 * Parses the single-result reply into the catalogue screen's searchResult. When that holds a
 * press, it opens the detail screen with it as the para extra.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import com.veltelio.android.subscription.common.OrderStatus;

/** Looks up the scanned press by its keywords and opens its detail; tells when none matches. */
public class ScanSearchTask extends PostTask {
	private final FirstActivity screen;

	public ScanSearchTask(FirstActivity screen, String url) {
		super(url, screen.params);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		// The status is reset first and set to 2 on any parse exception, so an unreadable reply
		// shows the not-found toast.
		OrderStatus.status = 0;
		try {
			screen.parseSingleSearch(result);
		} catch (Exception e) {
			OrderStatus.status = 2;
		}
		if (OrderStatus.status == 2 || screen.searchResult == null) {
			Toast.makeText(screen, "没有找到扫描的报刊", Toast.LENGTH_LONG).show();
			return;
		}
		screen.startActivity(new Intent(screen, MagazineDetailActivity.class).putExtra("para", screen.searchResult));
	}
}
