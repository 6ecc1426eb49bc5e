/*
 * Runs once on a Timer thread after the retry delay and only posts a retry message to the
 * service's handler, so the request is repeated on that handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

/**
 * 重试定时任务类
 * 
 * */
class AsyncShoppingBindUleCardServiceRetryTask extends TimerTask {

	//定义需要在重试时使用的服务对象。
	final AsyncShoppingBindUleCardService service;

	AsyncShoppingBindUleCardServiceRetryTask(AsyncShoppingBindUleCardService paramService) {
		this.service = paramService;
	}

	// 重新发送消息
	@Override
	public void run() {
		try {
			// 生成一个消息对象
			Message message = this.service.httpTaskHandler
					.obtainMessage(2046);
			// 发送消息
			this.service.httpTaskHandler.sendMessage(message);
		} catch (Exception localException) {
			// Caught because an exception escaping run would stop the Timer's thread.
			UleLog.excaption(localException);
		}
	}
}
