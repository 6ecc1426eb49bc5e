/*
 * Routes a suggestion service's messages on the thread whose Looper this Handler was built on:
 * retries re-send the request, and task events go to OnHttpTaskEvent.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class AsyncShoppingSearchSuggesionServiceHandler extends Handler {
	final AsyncShoppingSearchSuggesionService service;

	AsyncShoppingSearchSuggesionServiceHandler(
			AsyncShoppingSearchSuggesionService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 2046: retry request, 100: http task event
		if (msg.what == 2046) {
			try {
				// Retries posted from the timer thread run here.
				service.getData();
			} catch (Exception e) {
				UleLog.excaption(e);
			}
		} else if (msg.what == 100) {
			service.OnHttpTaskEvent(msg);
		}
	}

}
