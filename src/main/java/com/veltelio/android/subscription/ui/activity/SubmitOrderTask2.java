/*
 * Posts the order params given by the caller and reads a JSON reply. A returnCode of "0000" passes
 * orderNo and amount to pay, and any other code shows errorDesc. A null or unreadable reply throws
 * and shows the generic failure toast.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;

import org.json.JSONObject;

/**
 * Submits the filled order ({"returnCode":"0000","orderNo","amount"} or errorDesc) and, once it
 * is taken, hands it to the payment (request 10000, answered with PAY_RESULT).
 */
public class SubmitOrderTask2 extends PostTask {
	static final String PAY_ACTION = "com.talvilix.tordarel.android.action.PAY";
	private final Activity screen;
	private final Context context;

	public SubmitOrderTask2(Activity screen, Context context, String[][] params) {
		super(ApiConstants.URL, params);
		this.screen = screen;
		this.context = context;
	}

	protected void onPostExecute(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if ("0000".equals(json.optString("returnCode"))) {
				pay(screen, json.optString("orderNo"), json.optString("amount"));
			} else {
				Toast.makeText(context, json.optString("errorDesc"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "订单提交失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Static, and usable for any known order number and amount. The answer returns to the given
	 * screen's onActivityResult as request 10000.
	 */
	static void pay(Activity screen, String orderNo, String amount) {
		try {
			screen.startActivityForResult(new Intent(PAY_ACTION).putExtra("orderNo", orderNo).putExtra("amount", amount), 10000);
		} catch (ActivityNotFoundException e) {
			// Without an app for the payment action, the order stays submitted and its number is
			// shown.
			Toast.makeText(screen, "订单" + orderNo + "已提交，支付服务不可用", Toast.LENGTH_LONG).show();
		}
	}
}
