/*
 * Routes messages on the service's handler. A what of 2046, posted by the retry timer task, calls
 * getData again; a what of 100 goes to OnHttpTaskEvent; anything else is ignored.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class AsyncShoppingPayBankServiceHandler implements Handler.Callback {
	
	final AsyncShoppingPayBankService service;
	
	AsyncShoppingPayBankServiceHandler(AsyncShoppingPayBankService service) {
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
