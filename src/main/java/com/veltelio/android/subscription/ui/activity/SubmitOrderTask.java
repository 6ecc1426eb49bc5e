/*
 * Posts the special-ticket order built on the detail screen and lets handleSubmitResponse read the
 * reply; screen.orderNo is then shown.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.Toast;

import com.veltelio.android.subscription.common.OrderStatus;

/** Submits the special-ticket order and tells its number. */
public class SubmitOrderTask extends PostTask {
	private final SpecialDetailActivity screen;

	public SubmitOrderTask(SpecialDetailActivity screen, String url) {
		super(url, screen.requestParams);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		// The value is reset before parsing, and any exception sets it to 5, which skips the
		// success path.
		OrderStatus.value = 0;
		try {
			screen.handleSubmitResponse(result);
		} catch (Exception e) {
			OrderStatus.value = 5;
		}
		if (OrderStatus.value == 5) {
			Toast.makeText(screen, "专用单订单提交失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Disabling the button keeps an accepted order from being submitted twice.
		screen.submitButton.setEnabled(false);
		Toast.makeText(screen, "订单提交成功，订单号：" + screen.orderNo, Toast.LENGTH_LONG).show();
	}
}
