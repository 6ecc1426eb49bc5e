/*
 * Created while the service is being constructed, so it uses that thread's Looper. A retry message
 * calls getData again, and a task event is passed to OnHttpTaskEvent.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

/**
 * 内部handler
 * 
 * */
class AsyncShoppingCardBalancePayServiceHandler extends Handler {
	final AsyncShoppingCardBalancePayService service;

	AsyncShoppingCardBalancePayServiceHandler(AsyncShoppingCardBalancePayService paramService) {
		this.service = paramService;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// 2046为重试消息，100为http任务事件
		if (message.what == 2046) {
			try {
				this.service.getData();
			} catch (Exception localException) {
				// Anything getData throws is logged and dropped, so it never propagates to the
				// looper.
				UleLog.excaption(localException);
			}

		} else if (message.what == 100)
			this.service.OnHttpTaskEvent(message);
	}
}
