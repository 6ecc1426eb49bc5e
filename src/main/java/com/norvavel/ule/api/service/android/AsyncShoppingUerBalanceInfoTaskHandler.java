/*
 * A handler that reacts to two message codes. For the retry code it calls getData again and prints
 * any exception; for the task-event code it forwards the message to OnHttpTaskEvent. It ignores
 * every other code.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

class AsyncShoppingUerBalanceInfoTaskHandler extends Handler {
	final AsyncShoppingUerBalanceInfoService service;

	AsyncShoppingUerBalanceInfoTaskHandler(
			AsyncShoppingUerBalanceInfoService service) {

		this.service = service;

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// 2046 is the retry message, 100 an http task event
		if (msg.what == 2046) {

			try {
				service.getData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (msg.what == 100) {

			service.OnHttpTaskEvent(msg);

		}
	}
}
