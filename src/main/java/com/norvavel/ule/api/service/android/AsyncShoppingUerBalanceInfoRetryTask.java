/*
 * A timer task that sends the retry message (what 2046) to the user-balance-info service's
 * handler. This makes getData rerun on the handler's thread instead of the Timer thread. Any
 * exception is printed.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import java.util.TimerTask;

class AsyncShoppingUerBalanceInfoRetryTask extends TimerTask {
	final AsyncShoppingUerBalanceInfoService service;

	AsyncShoppingUerBalanceInfoRetryTask(
			AsyncShoppingUerBalanceInfoService service) {
		this.service = service;
	}

	@Override
	public void run() {

		try {
			Message message = this.service.httpTaskHandler
					.obtainMessage(2046);
			this.service.httpTaskHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
