/*
 * A timer task that posts a retry message (what 2046) to the two-dimension-code service's handler
 * when it fires. This moves the retry off the Timer thread and onto the handler's thread. Any
 * failure is logged.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingTwoDimensionCodeRetryTask extends TimerTask {
	final AsyncShoppingTwoDimensionCodeService service;

	AsyncShoppingTwoDimensionCodeRetryTask(
			AsyncShoppingTwoDimensionCodeService service) {
		this.service = service;
	}

	@Override
	public void run() {

		try {
			Message message = this.service.httpTaskHandler
					.obtainMessage(2046);
			this.service.httpTaskHandler.sendMessage(message);
		} catch (Exception e) {
			UleLog.excaption(e);
		}

	}
}
