/*
 * Android Handler for the keyword service: message 2046, posted by KeywordsRetryTask, reruns
 * getData, and message 100 carries HTTP task events to OnHttpTaskEvent; other codes are ignored.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

//异步方式时，定时器接受处理信息的方法
class KeywordsMessageHandler extends Handler {
	final AsyncShoppingKeywordsService service;
	KeywordsMessageHandler(AsyncShoppingKeywordsService s){
		service=s;
	}
	
	
	@Override
	public void handleMessage(Message m) {
		super.handleMessage(m);
		//2046: 重试请求; 100: http任务事件
		if(m.what==2046){
			try {
				service.getData();
			} catch (Exception e) {
				UleLog.excaption(e);;
			}
		}else if(m.what==100){
			service.OnHttpTaskEvent(m);
		}
	}

}
