/*
 * Runs once on the Timer's thread after the owner's retry delay and only posts message 2046 to the
 * owner's handler, so the repeated getData call happens on the handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class AsyncShoppingListRechargeOrdersServiceRetryTask extends TimerTask{

	final AsyncShoppingListRechargeOrdersService owner;
	
	AsyncShoppingListRechargeOrdersServiceRetryTask(AsyncShoppingListRechargeOrdersService owner){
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
