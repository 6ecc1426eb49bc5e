/*
 * One-shot timer task for the password-existence service's retry. From the Timer thread it posts
 * what 2046 to _hd, so getData reruns on the handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingPayPwdExistServiceTimerTask extends TimerTask {
	
	final AsyncShoppingPayPwdExistService service;
	
	AsyncShoppingPayPwdExistServiceTimerTask(AsyncShoppingPayPwdExistService service) {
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
