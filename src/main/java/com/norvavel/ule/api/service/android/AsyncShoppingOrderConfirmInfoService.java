/*
 * Asynchronously requests the endpoint ConstData.API_URL_orderConfirmInfo, with a memory cache
 * backed by a database cache. execute launches a runablehttptask4ule that reports through _hd.
 * Error either schedules a delayed retry message to the same handler or, once retries are used up,
 * informs the listener. getCache tries memory, then the database, and a database hit refills
 * memory. setCacheByProperties reads this class's cache setting from a bundled properties file.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingOrderConfirmInfoService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 异步加载确认订单页的Servicer
 * */
public class AsyncShoppingOrderConfirmInfoService extends
		ShoppingOrderConfirmInfoService {
	
	private static final String TAG = "AsyncShoppingOrderConfirmInfoService";

	public AsyncShoppingOrderConfirmInfoService(String url, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String callbackUrl, String pageSize,
				String pageNo, String deviceId){
		// super receives the constant endpoint first, then the caller's url.
		super(ConstData.API_URL_orderConfirmInfo, url, appInfo, userInfo, deviceInfo,
				callbackUrl, pageSize, pageNo, deviceId);
	}
	
	/**
	 * Binds to the constructing thread's Looper; building the service on a thread without one
	 * fails.
	 */
	Handler _hd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2046){//重试执行
				try {
					getData();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if(msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}};

		/**
		 * arg1 values 2 to 5 call Start, Progress, Error and Complete in turn; anything else is
		 * ignored, and msg.obj must be an httptaskresult.
		 */
		final void OnHttpTaskEvent(Message msg) {
			httptaskresult result = (httptaskresult) msg.obj;
			switch (msg.arg1) {
			case 2:
				Start(result);
				break;
			case 3:
				Progress(result);
				break;
			case 4:
				Error(result);
				break;
			case 5:
				Complete(result);
				break;
			}
		}
		
		/**
		 * 从数据库中获取缓存数据
		 */
		private boolean getFromDb(String key){
			boolean isCached = false;
			CacheDatabaseObj obj = DataDbCacheProvider.get(key);
			if(obj != null){
				httptaskresult result = new httptaskresult(config,obj.data);
				result.contentEncode = obj.encode;
				result.contentLength = obj.length;
				result.contentType = obj.type;
				result.responseCode = obj.ret_code;
				result.Message = obj.msg;
				// An expired row is deleted and false returned.
				if(this.isExpired(String.valueOf(obj.expired))){
					DataDbCacheProvider.remove(key);
				} else {
					UleLog.info(TAG, "GET data from database cache");
					Complete(result);
					// Goes through super so only memory is refilled; the override would write this
					// row back to the database.
					super.saveToCache(obj.expired, result);
					isCached = true;
				}
			}
			return isCached;
		}
		
		/**
		 * 缓存到数据库
		 */
		private void saveToDb(long expired,httptaskresult result){
			//本地缓存。
			CacheDatabaseObj obj = new CacheDatabaseObj();
			// A non-String response throws ClassCastException here.
			obj.data = (String)result.Response;
			obj.key = key;
			obj.expired = expired;
			obj.ret_code = result.responseCode;
			obj.msg = result.Message;
			obj.length = result.contentLength;
			obj.type = result.contentType;
			obj.encode = result.contentEncode;
			// myExpired chooses update over put.
			if(myExpired){
				DataDbCacheProvider.update(obj);
			} else {
				DataDbCacheProvider.put(obj);
			}
		}

		@Override
		public void Error(httptaskresult result){			
			// Each failure with _count above zero decrements it and posts 2046 after _delay
			// milliseconds, so getData reruns on the handler thread; _count 1 allows one retry.
			if(_retryAble && _count > 0){				
				_count--;
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						try {							
							Message msg = _hd.obtainMessage(2046);
							_hd.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}}, _delay);//重试延迟时间
			} else {
				if(serviceLinstener != null){
					// Failure is delivered only when myExpired is false.
					if(!myExpired ){
						serviceLinstener.Failure(result);
					}
				}
			}
		}
		
		
		public Handler GetHttpTaskHandler(){
			return _hd;
		}
		
		@Override
		protected void execute(Configitem configitem){
			try {
				// If construction throws httptaskException it is printed and no callback ever
				// fires.
				runablehttptask4ule httptask = new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),configitem);
				httptask.start(); 
			} catch (httptaskException e) {
				e.printStackTrace();
			}			
		}

		@Override
		protected boolean getCache(String key) {
			try {
				HashMap<String,httptaskresult> _results = DataMemoryCacheProvider.get(key);
				if(_results != null){
					Iterator<String> itr = _results.keySet().iterator();
					// Reads only the first expiry key; an empty map throws NoSuchElementException,
					// caught below.
					String expired = itr.next();
					httptaskresult result = _results.get(expired);
					if(result != null){
						if(this.isExpired(expired)){
							DataMemoryCacheProvider.remove(key);
							//查询数据库缓存。
							return getFromDb(key);
						} else {
							UleLog.info(TAG, "GET data from memory cache");
							Complete(result);
							 return true;
						}
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reached on a memory miss, null result or exception.
			return getFromDb(key);
		}

		@Override
		protected void saveToCache(long expired, httptaskresult result) {
			// Stores in memory via super, then in the database.
			super.saveToCache(expired, result);
			saveToDb(expired, result);
		}
		
		@Override
		protected void setCacheByProperties() {
			Properties properties = new Properties();
			// Null when the resource is missing; properties then stay empty.
			InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
			try {
				if(is!=null)properties.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Keyed by fully qualified class name; falls back to "0#-1#0" when the file or key is
			// absent or loading fails.
			this.cache = properties.getProperty(this.getClass().getName(), "0#-1#0");
		}
}
