/*
 * Runs a shopping bind-and-pay request on Android and serves its result from a two-level cache.
 * execute hands the request to a runablehttptask4ule, which reports back through the _hd Handler.
 * Message 100 is routed by arg1 to Start, Progress, Error or Complete, and message 2046 re-runs
 * getData after a retry delay. getCache tries memory, then the database, and saveToCache writes to
 * both. Error and the retry timer share _count and _delay, so retries stop once _count reaches
 * zero and the listener's Failure is called.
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
import com.norvavel.ule.api.service.ShoppingPostBindPayNewService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;

public class AsyncShoppingPostBindPayNewService extends ShoppingPostBindPayNewService{
	
	private static final String TAG = "AsyncShoppingPostBindPayNewService";

	public AsyncShoppingPostBindPayNewService(String key, AppInfo appinfo,UserInfo userinfo, DeviceInfo deviceInfo, String merchantNo,
			String TransactionId, String transactionOrderNo, String paymentAmount, String cardNo,String bankCode, 
			String identityNum, String longitude, String latitude,String bindCardFlag, String extraParam) {
		super(key, appinfo,userinfo, deviceInfo, merchantNo, TransactionId, transactionOrderNo,
				paymentAmount, cardNo,bankCode, identityNum, longitude, latitude,bindCardFlag, extraParam);
	}
	
	/**
	 * Built as a field while the service is constructed, so the no-argument Handler binds to that
	 * thread's Looper and throws if it has none. Task events and retries all run on that thread.
	 */
	Handler _hd = new Handler(){
		public void handleMessage(Message message){
			super.handleMessage(message);
			//retry request scheduled after an error
			if (message.what == 2046){
				try{
					AsyncShoppingPostBindPayNewService.this.getData();
				}catch(Exception ex){
					UleLog.excaption(ex);
				}
			}
			//httptask result
			else if (message.what == 100){
				AsyncShoppingPostBindPayNewService.this.OnHttpTaskEvent(message);
			}
		}
	};
	
	/**
	 * Event codes other than 2 to 5 are dropped, and the cast assumes msg.obj holds an
	 * httptaskresult.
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
	 * If the task cannot start, the exception is only logged, so neither Error nor the listener is
	 * told.
	 */
	protected void execute(Configitem config){				
		try {
			new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}		
	}
	
	/**
	 * Returns true only when a database row exists and is still fresh. An expired row is deleted
	 * and false is returned, so the caller fetches anew.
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
				// Calls the parent's saveToCache, not this class's override, so the row just read
				// refills memory without being written back to the database.
				super.saveToCache(obj.expired,r);
				result =true;
			}
		}
		return result;
	}
	
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Requires the response body to be a String, or the cast throws ClassCastException.
		obj.data = (String) result.Response;
		obj.key = this.key;
		obj.expired= expired;
		obj.ret_code = result.responseCode;
		obj.msg =result.Message;
		obj.length = result.contentLength;
		obj.type =result.contentType;
		obj.encode = result.contentEncode;
		
		// myExpired chooses update for an existing row and put for a new one.
		if (this.myExpired){
			DataDbCacheProvider.update(obj);
		}
		else{
			DataDbCacheProvider.put(obj);	
		}		
	}
	
	/**
	 * A memory entry maps one expiry string to one result, so only the first key is read. An empty
	 * map makes next() throw; that and any other failure is caught and the lookup falls through to
	 * the database.
	 */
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
		// Also reached when there is no memory entry or it holds a null result.
		return this.getFromDb(key);
	}
		
	protected void saveToCache(long expired,httptaskresult result){
		super.saveToCache(expired,result);
		this.saveToDb(expired,result);
		
	}

	/**
	 * With _count at 2, the first two errors each schedule a retry and the third calls Failure.
	 */
	@Override
	public void Error(httptaskresult hr) {
		if (this._retryAble && this._count >0){
			this._count--;
			// The timer fires on its own thread after _delay milliseconds, so it only posts 2046
			// and leaves getData to run on the Handler's thread.
			new java.util.Timer().schedule(new java.util.TimerTask(){
				public void run() {
					try{
						Message m = AsyncShoppingPostBindPayNewService.this._hd.obtainMessage(2046);
						AsyncShoppingPostBindPayNewService.this._hd.sendMessage(m);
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
