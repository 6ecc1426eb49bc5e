/*
 * A result relay between views and activities. onCreate maps the request code to a target activity
 * and starts it for that code. onActivityResult forwards any result that is not cancelled to
 * sdkcontext, tagged with the same code.
 */
package com.norvavel.ule.post.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvavel.ule.post.sdk.sdkcontext;

/**
 * An empty activity that widgets (which are views, not activities) start to get a result from
 * another activity: the scanner (request 192, 197, 198, 19101), the UnionPay payment (201, with
 * tn_number) or the host's login (202). The result goes, with request_code_key, to the listener
 * registered in sdkcontext; then this activity finishes.
 */
public class DummyActivityForResultActy extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing request code defaults to -1, which finishes at once without starting anything.
		int request = getIntent().getIntExtra(Main.REQUEST_CODE_KEY, -1);
		Intent target = new Intent();
		switch (request) {
		case Main.REQUEST_UNION_PAY:
			target.setClassName(this, "com.unionpay.uppay.PayActivity");
			target.putExtra("paydata", getIntent().getStringExtra(Main.UNION_PAY_TN_NUMBER_KEY));
			break;
		case Main.REQUEST_POST_LOGIN:
			target.setAction("com.talvilix.tordarel.android.action.LOGIN");
			target.setPackage(getPackageName());
			target.putExtra("APP_ID", sdkcontext.APP_ID);
			target.putExtra("LOGIN_SECKEY", sdkcontext.POSTAPPKEY);
			break;
		case -1:
			finish();
			return;
		// Every other code, not only the scanner ones, opens the capture activity.
		default:
			target.setClassName(this, "com.evtemex.android.capture.CaptureActivity");
			break;
		}
		try {
			startActivityForResult(target, request);
		} catch (RuntimeException e) {
			// If the target cannot be started, this activity just finishes and no result is
			// delivered.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are dropped, so the listener hears nothing; the relay
		// finishes in every case.
		if (resultCode != RESULT_CANCELED && data != null) {
			data.putExtra(Main.REQUEST_CODE_KEY, requestCode);
			sdkcontext.onActivityResult(data);
		}
		finish();
	}
}
