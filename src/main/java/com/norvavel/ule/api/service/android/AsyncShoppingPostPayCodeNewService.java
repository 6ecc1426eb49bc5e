/*
 * Sends the pay-code payment request built by ShoppingPostPayCodeNewService on Android and caches
 * the reply in memory and in a database. execute starts a runablehttptask4ule that posts events to
 * _hd. Message 100 is dispatched by arg1 to the lifecycle callbacks, and message 2046 re-issues
 * getData once a retry timer fires. getCache checks memory first, then the database, and a fresh
 * hit completes the request without any network call. Error spends the shared _count on retries
 * spaced by _delay before reporting Failure to the listener.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingPostPayCodeNewService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;

public class AsyncShoppingPostPayCodeNewService extends ShoppingPostPayCodeNewService {
	
	private static final String TAG = "AsyncShoppingPostPayCodeNewService";

	public AsyncShoppingPostPayCodeNewService(String key, AppInfo appInfo,UserInfo userInfo, DeviceInfo deviceInfo, String merchantNo, String requestId,
			String transactionOrderNo,String paymentAmount, String bankCardNo, String validityTime, String cvvNum) {
		super(key, appInfo,userInfo, deviceInfo, merchantNo, requestId, transactionOrderNo,paymentAmount,bankCardNo, validityTime,
				cvvNum);
	}
	
	/**
	 * Because this field is set during construction, the constructing thread must own a Looper.
	 * Every callback below then runs on that thread.
	 */
	Handler _hd = new Handler(){
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);
			//retry request scheduled after an error
			if (message.what == 2046){
				try{
					AsyncShoppingPostPayCodeNewService.this.getData();
				}catch(Exception ex){
					UleLog.excaption(ex);
				}
			}
			//httptask result
			else if (message.what == 100){
				AsyncShoppingPostPayCodeNewService.this.OnHttpTaskEvent(message);
			}
		}
	};
	
	/**
	 * Codes 2, 3, 4 and 5 map to Start, Progress, Error and Complete; any other arg1 does nothing.
	 */
	final void OnHttpTaskEvent(Message msg){	
		httptaskresult hr =(httptaskresult)msg.obj;
		
		switch(msg.arg1){
		case 2:
			this.Start(hr);		
			break;
		case 3:
			this.Progress(hr);		
			break;
		case 4:
			this.Error(hr);		
			break;
		case 5:
			this.Complete(hr);		
			break;		
		}
	}
	
	public Handler GetHttpTaskHandler(){
		return _hd;
	}
	
	/**
	 * A failure to start the task is logged only, and no Error or Failure callback follows.
	 */
	@Override
	protected void execute(Configitem config){				
		try {
			new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}		
	}
	
	/**
	 * Rebuilds a result from the stored row before checking expiry. A stale row is removed and
	 * false is returned, while a fresh one completes the request and returns true.
	 */
	private boolean getFromDb(String key){
		boolean result = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj !=null ){
			httptaskresult r = new httptaskresult(this.config,obj.data);
			r.contentEncode = obj.encode;
			r.contentLength  = obj.length;
			r.contentType  = obj.type;
			r.responseCode = obj.ret_code;
			r.Message =obj.msg;
			if(this.isExpired(String.valueOf(obj.expired))){
				DataDbCacheProvider.remove(key);		
			}
			else{
				UleLog.info(TAG,"GET data from database cache");
				this.Complete(r);
				// Uses super.saveToCache on purpose, because this class's override would store the
				// same row in the database again.
				super.saveToCache(obj.expired,r);
				result =true;
			}
		}
		return result;
	}
	
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// The stored response must be a String, since the cast throws otherwise.
		obj.data = (String) result.Response;
		obj.key = this.key;
		obj.expired= expired;
		obj.ret_code = result.responseCode;
		obj.msg =result.Message;
		obj.length = result.contentLength;
		obj.type =result.contentType;
		obj.encode = result.contentEncode;
		
		// When myExpired is set, the existing row is updated; otherwise a new row is inserted.
		if (this.myExpired){
			DataDbCacheProvider.update(obj);
		}
		else{
			DataDbCacheProvider.put(obj);	
		}		
	}
	
	/**
	 * Each memory entry holds a single expiry-to-result pair, read through the first key. An empty
	 * map throws on next(), which is caught along with any other error before the database is
	 * tried.
	 */
	@Override
	protected boolean getCache(String key){
		try{
			HashMap<String,httptaskresult> map = DataMemoryCacheProvider.get(key);
			if (map !=null){
				String expired = map.keySet().iterator().next();				
				httptaskresult r = map.get(expired);
				if (r != null){
					if (this.isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						return this.getFromDb(key);													
					}
					else{
						UleLog.info(TAG,"GET data from memory cache");
						this.Complete(r);
						return true;
					}	
				}				
			}
			
		} catch(Exception ex){
			UleLog.excaption(ex);
		}
		// Reached when memory has no entry, a null result or an error.
		return this.getFromDb(key);
	}
		
	@Override
	protected void saveToCache(long expired,httptaskresult result){
		super.saveToCache(expired,result);
		this.saveToDb(expired,result);
		
	}

	/**
	 * Retries only while _retryAble holds and _count is positive. For example, _count 1 gives one
	 * retry, and the next error goes to Failure.
	 */
	@Override
	public void Error(httptaskresult hr) {
		if (this._retryAble && this._count >0){
			this._count--;
			// The timer thread does not call getData itself; it sends 2046 so _hd runs it on the
			// Handler's thread after _delay milliseconds.
			new java.util.Timer().schedule(new java.util.TimerTask(){
				@Override
				public void run() {
					try{
						Message m = AsyncShoppingPostPayCodeNewService.this._hd.obtainMessage(2046);
						AsyncShoppingPostPayCodeNewService.this._hd.sendMessage(m);
					}catch(Exception ex){
						UleLog.excaption(ex);
					}									
				}
			},this._delay);
		}
		else{
			
			if (this.serviceLinstener != null)
				this.serviceLinstener.Failure(hr);
		}
	}
	
}
