/*
 * Posts the search screen's options, fills its results from the reply and then redraws them.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;
import com.veltelio.android.subscription.common.OrderStatus;

/** Runs the search screen's query ({"search":{returnCode,result|errorDesc}}) and shows what it found. */
public class SearchTask extends PostTask {
	private final SearchActivity screen;

	public SearchTask(SearchActivity screen) {
		super(ApiConstants.URL, screen.options);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		if (result == null) {
			Toast.makeText(screen, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}
		screen.results.clear();
		// OrderStatus.code becomes 0 only when parseResults throws, so the not-found toast shows
		// only for a reply that parsed but yielded no results.
		OrderStatus.code = 1;
		try {
			screen.parseResults(result);
		} catch (Exception e) {
			OrderStatus.code = 0;
		}
		if (OrderStatus.code != 0 && screen.results.isEmpty()) {
			Toast.makeText(screen, "没有找到相关报刊", Toast.LENGTH_LONG).show();
		}
		// The list is redrawn even after a parse failure, so the cleared results replace the stale
		// ones.
		screen.showResults();
	}
}
