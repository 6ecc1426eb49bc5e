/*
 * Builds the share text from the detail screen's static detailParams, so it uses whatever press
 * those params hold at the time. The text is offered as text/plain through a chooser titled 分享.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;

/** "分享": shares the press's name and publisher through the system's share chooser. */
public class ShareClickListener implements View.OnClickListener {
	private final MagazineDetailActivity screen;

	public ShareClickListener(MagazineDetailActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		String text = "推荐订阅《" + MagazineDetailActivity.detailParams.get("pressName") + "》，"
				+ MagazineDetailActivity.detailParams.get("publiserName");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		screen.startActivity(Intent.createChooser(send, "分享"));
	}
}
