/*
 * TimerTask that posts a retry message to the service's Handler once its delay passes.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingSearchSlcItemServiceRetryTask extends TimerTask {

	final AsyncShoppingSearchSlcItemService service;

	AsyncShoppingSearchSlcItemServiceRetryTask(
			AsyncShoppingSearchSlcItemService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Message msg = service.handler
					.obtainMessage(2046);
			// Posting, not calling getData, moves the retry off the timer thread.
			service.handler.sendMessage(msg);
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

}
