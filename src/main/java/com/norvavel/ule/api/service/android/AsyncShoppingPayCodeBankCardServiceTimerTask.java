/*
 * One-shot timer task used by the pay-code service's Error retry. It fires on the Timer thread and
 * posts what 2046 to _hd, which moves the getData retry onto the handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingPayCodeBankCardServiceTimerTask extends TimerTask {
	
	final AsyncShoppingPayCodeBankCardService service;
	
	AsyncShoppingPayCodeBankCardServiceTimerTask(AsyncShoppingPayCodeBankCardService service) {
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
