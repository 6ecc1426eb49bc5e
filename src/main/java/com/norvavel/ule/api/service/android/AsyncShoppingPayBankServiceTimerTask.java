/*
 * Runs on the Timer's background thread and only posts what 2046 to the service's handler, so the
 * retried getData call happens on the handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingPayBankServiceTimerTask extends TimerTask {
	
	final AsyncShoppingPayBankService service;
	
	AsyncShoppingPayBankServiceTimerTask(AsyncShoppingPayBankService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Message msg = service._hd.obtainMessage(2046);
			service._hd.sendMessage(msg);
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

}
