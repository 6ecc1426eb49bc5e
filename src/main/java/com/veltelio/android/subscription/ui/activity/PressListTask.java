/*
 * Runs on the catalogue screen's UI thread. It turns the press list reply into stored rows,
 * categories and a redrawn list, then stamps the refresh time.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.Toast;

import com.veltelio.android.third.pullrefresh.RefreshableView;

/**
 * Fetches the catalogue ({"cataSearch":[...]}), stores it in catagory_mobile and redraws the
 * list and the categories; then closes the refresh header and notes the time of the update.
 */
public class PressListTask extends PostTask {
	private final FirstActivity screen;

	public PressListTask(FirstActivity screen, String url) {
		super(url, screen.params);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		if (result == null) {
			Toast.makeText(screen, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
		} else {
			try {
				screen.parseSearchResult(result);
				screen.savePressesToDb();
				screen.loadCategories();
				screen.categoryPopup = null;
				screen.refreshGoodsList();
				// The key carries RefreshableView.pullId, so each pull view keeps its own
				// last-update time.
				MainActivity.prefs.edit().putLong("updated_at" + RefreshableView.pullId, System.currentTimeMillis()).commit();
			} catch (Exception e) {
				Toast.makeText(screen, "报刊目录数据有误", Toast.LENGTH_LONG).show();
			}
		}
		// This is called on success and on failure alike, so the refresh header is closed either
		// way.
		screen.refreshableView.startRefresh();
	}
}
