/*
 * A one-shot TimerTask that runs on the timer's background thread and posts message 2046 to the
 * owner's handler, so the retry's getData call runs on the handler's thread instead.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingListOrdersServiceRetryTask extends TimerTask{

	final AsyncShoppingListOrdersService owner;
	
	AsyncShoppingListOrdersServiceRetryTask(AsyncShoppingListOrdersService owner){
		super();
		this.owner = owner;
	}	
		
	@Override
	public void run() {
		try {
			// 2046 asks the handler to fetch the data again
	        Message  msg = owner._hd.obtainMessage(2046);  
			owner._hd.sendMessage(msg);
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}
	
}
