/*
 * Reads and trims the search box. An empty entry only shows a hint; otherwise the method and
 * keyword rows are stored on the search screen and a SearchTask runs them.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;

/** Search button: searches presses by the typed keywords. */
public class SearchGoListener implements View.OnClickListener {
	private final SearchActivity screen;

	public SearchGoListener(SearchActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		String keywords = screen.searchInput.getText().toString().trim();
		if (keywords.length() == 0) {
			Toast.makeText(screen, "请输入报刊名称或代号", Toast.LENGTH_SHORT).show();
			return;
		}
		// This must be set before SearchTask is built, because its constructor takes
		// screen.options.
		screen.options = new String[][] { { "method", ApiConstants.SEARCH_METHOD }, { "keywords", keywords } };
		FirstActivity.searchTask = new SearchTask(screen);
		FirstActivity.searchTask.execute();
	}
}
