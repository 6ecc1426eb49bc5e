/*
 * Runs once on the Timer thread after the delay and posts message 2046, so the retry itself runs
 * on the service handler's thread, with send errors logged.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class QuickPayConfirmRetryTask extends TimerTask{
	final AsyncShoppingQuickPayConfirmService service;
	QuickPayConfirmRetryTask(AsyncShoppingQuickPayConfirmService service){
		this.service=service;
	}
	@Override
	public void run() {
		
		try{
			//发送重试消息
			Message m=service.handler.obtainMessage(2046);
			service.handler.sendMessage(m);
		}catch (Exception e) {
			UleLog.excaption(e);
		}
		
	}

}
