/*
 * Callback for the pay-code service's handler. A what of 2046 from the retry timer task re-runs
 * getData, with any exception logged, and a what of 100 is passed to OnHttpTaskEvent.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class AsyncShoppingPayCodeBankCardServiceHandler implements Handler.Callback {

	final AsyncShoppingPayCodeBankCardService service;
	
	AsyncShoppingPayCodeBankCardServiceHandler(AsyncShoppingPayCodeBankCardService service) {
		this.service = service;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 2046) {
			try {
				service.getData();
			} catch (Exception e) {
				UleLog.excaption(e);
			}
		} else {
			if (msg.what == 100) {
				service.OnHttpTaskEvent(msg);
			}
		}
		return false;
	}

}
