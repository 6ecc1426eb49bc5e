/*
 * Receives messages for AsyncShoppingQuickPayConfirmService on its Looper thread. Message 2046
 * from the retry task calls getData, with exceptions logged; message 100 is passed to
 * OnHttpTaskEvent; anything else is dropped.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class QuickPayConfirmHandler extends Handler{
	final AsyncShoppingQuickPayConfirmService service;
	QuickPayConfirmHandler(AsyncShoppingQuickPayConfirmService service){
		this.service=service;
	}
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		if(msg.what==2046){
			//表示重试
			try{
				service.getData();
			}
			catch (Exception e) {
				UleLog.excaption(e);
			}
		}
		else if(msg.what==100){
			//表示HttpTask的返回
			((AsyncShoppingQuickPayConfirmService)service).OnHttpTaskEvent(msg);
		}
	}

}
