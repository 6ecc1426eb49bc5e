/*
 * Timer task scheduled by AsyncShoppingListAddressService.Error; it runs on the Timer thread and
 * only posts message 2046, so the retried getData runs on the handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AddressRetryTask extends TimerTask {
	final AsyncShoppingListAddressService service;
	AddressRetryTask(AsyncShoppingListAddressService s){
		service=s;
	}

	@Override
	public void run() {
		try {
			//发送重试消息
			Message message=service.httpTaskHandler.obtainMessage(2046);
			service.httpTaskHandler.sendMessage(message);
		} catch (Exception e) {
			UleLog.excaption(e);
		}		
	}

}
