/*
 * Runs the card payment request set up by ShoppingPostPayNewService on Android, using an in-memory
 * cache backed by a database. execute starts a runablehttptask4ule that reports through _hd.
 * Message 100 carries task events that arg1 routes to Start, Progress, Error or Complete, and
 * message 2046 is the scheduled retry that calls getData again. getCache answers from memory or
 * the database when a fresh copy exists, and saveToCache fills both. Error counts down _count,
 * waiting _delay between attempts, and then hands the result to the listener's Failure.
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
import com.norvavel.ule.api.service.ShoppingPostPayNewService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;

public class AsyncShoppingPostPayNewService extends ShoppingPostPayNewService {
	
	private static final String TAG = "AsyncShoppingPostPayNewService";

	public AsyncShoppingPostPayNewService(String key, AppInfo appinfo, UserInfo userinfo,DeviceInfo deviceInfo, 
			String merchantNo,String requestId, String transactionOrderNo, String paymentAmount,
			String bankCardNo, String username, String identityNum,String mobileNo, String bankName) {
		super(key, appinfo, userinfo, deviceInfo, merchantNo, requestId, transactionOrderNo, paymentAmount, bankCardNo,
				username, identityNum, mobileNo, bankName);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this service, and
	 * throws if that thread has none. Results and retries are delivered there.
	 */
	Handler _hd = new Handler(){
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);
			//retry request scheduled after an error
			if (message.what == 2046){
				try{
					AsyncShoppingPostPayNewService.this.getData();
				}catch(Exception ex){
					UleLog.excaption(ex);
				}
			}
			//httptask result
			else if (message.what == 100){
				AsyncShoppingPostPayNewService.this.OnHttpTaskEvent(message);
			}
		}
	};
	
	/**
	 * An arg1 outside 2 to 5 is ignored, and msg.obj must be an httptaskresult for the cast to
	 * succeed.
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
	 * A start failure is only logged, so the caller gets no Error or Failure callback.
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
	 * Returns false when no row exists or the row has expired, in which case the row is deleted.
	 * Returns true after completing from a fresh row.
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
				// Goes to the parent's saveToCache so the memory cache is refilled, while skipping
				// the override that would rewrite the database row.
				super.saveToCache(obj.expired,r);
				result =true;
			}
		}
		return result;
	}
	
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// The response must be a String, because the cast throws ClassCastException on any other
		// type.
		obj.data = (String) result.Response;
		obj.key = this.key;
		obj.expired= expired;
		obj.ret_code = result.responseCode;
		obj.msg =result.Message;
		obj.length = result.contentLength;
		obj.type =result.contentType;
		obj.encode = result.contentEncode;
		
		// myExpired selects update over put, so a row already present is replaced rather than
		// added.
		if (this.myExpired){
			DataDbCacheProvider.update(obj);
		}
		else{
			DataDbCacheProvider.put(obj);	
		}		
	}
	
	/**
	 * Memory entries are keyed by their expiry string, with one pair per entry, and only the first
	 * key is used. An empty map throws on next(); the catch sends that and any other error on to
	 * the database.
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
		// The fallback when memory has no entry or a null result, or when an exception occurred.
		return this.getFromDb(key);
	}
		
	protected void saveToCache(long expired,httptaskresult result){
		super.saveToCache(expired,result);
		this.saveToDb(expired,result);
		
	}

	/**
	 * For example, with _count 3, three errors are retried and the fourth reaches Failure. When
	 * _retryAble is false, Failure comes at once.
	 */
	@Override
	public void Error(httptaskresult hr) {
		if (this._retryAble && this._count >0){
			this._count--;
			// Runs on a Timer thread after _delay milliseconds and only posts 2046, so getData
			// runs on the Handler's thread.
			new java.util.Timer().schedule(new java.util.TimerTask(){
				public void run() {
					try{
						Message m = AsyncShoppingPostPayNewService.this._hd.obtainMessage(2046);
						AsyncShoppingPostPayNewService.this._hd.sendMessage(m);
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
