/*
 * Starts the scanner by its intent action with request code 0, so the special-ticket screen gets
 * the scan in onActivityResult.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/** The scan button of the special ticket: scans the ticket's code (request 0, SCAN_RESULT). */
public class ReturnClickListener2 implements View.OnClickListener {
	private final SpecialActivity screen;

	public ReturnClickListener2(SpecialActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		try {
			screen.startActivityForResult(new Intent("com.veltelio.android.zxing.SCAN"), 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(screen, "没有可用的扫描程序", Toast.LENGTH_LONG).show();
		}
	}
}
