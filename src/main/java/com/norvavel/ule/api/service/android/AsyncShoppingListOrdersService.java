/*
 * Fetches shopping-list orders asynchronously and serves results from a memory cache backed by a
 * database cache. getCache tries memory first, then the database, and delivers any hit through
 * Complete. execute starts an HTTP task that reports back through the handler _hd into
 * OnHttpTaskEvent. On error, a timer task posts a message to _hd that calls getData again until
 * the retry count runs out. saveToCache writes each result to both caches.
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
import com.norvavel.ule.api.service.ShoppingListOrdersService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;

public class AsyncShoppingListOrdersService extends ShoppingListOrdersService{
	private final static String TAG = "AsyncShoppingListOrdersService";
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this service, so
	 * task events and retries run on that thread.
	 */
	Handler _hd = new AsyncShoppingListOrdersServiceHandler(this);
	public AsyncShoppingListOrdersService(String key, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String sign,
			String signKey, String params, String timestamp,int page_size,int current_page,String order_id,String order_status_id) {
		super(key, appInfo, userInfo, deviceInfo, sign, signKey, params, timestamp,page_size,current_page,order_id,order_status_id);
		
	}
	public AsyncShoppingListOrdersService(String key, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String sign,
			String signKey, String params, String timestamp,
			int page_size,int current_page,String order_id,String order_status_id,String charSet) {
		super(key, appInfo, userInfo, deviceInfo, sign, signKey, params, timestamp,
				page_size,current_page,order_id,order_status_id,charSet);
		
	}
	public AsyncShoppingListOrdersService(String key, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String sign,
			String signKey, String params, String timestamp,
			int page_size,int current_page,String order_id,String order_status_id,String charSet,String v) {
		super(key, appInfo, userInfo, deviceInfo, sign, signKey, params, timestamp,
				page_size,current_page,order_id,order_status_id,charSet,v);
		
	}
	
	//handler分发任务事件
	final void OnHttpTaskEvent(final Message msg){
		
		// arg1 picks the callback: 2 Start, 3 Progress, 4 Error, 5 Complete; other values are
		// ignored.
		httptaskresult tr = (httptaskresult)msg.obj;
		switch(msg.arg1){
			case 2:			
				Start(tr);			
				break;
			case 3:
				Progress(tr);
				break;
			case 4:
				Error(tr);
				break;
			case 5:
				Complete(tr);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns true only when an unexpired row was delivered; an expired row is deleted and false
	 * is returned.
	 */
	private boolean getFromDb(String cache_key){
		boolean result = false;
		CacheDatabaseObj co = DataDbCacheProvider.get(cache_key);
		if(co != null){
			httptaskresult tr = new httptaskresult(config,co.data);
			tr.contentEncode = co.encode;
			tr.contentLength = co.length;
			tr.contentType = co.type;
			tr.responseCode = co.ret_code;
			tr.Message = co.msg;
			
			if(isExpired(String.valueOf(co.expired))){			
				DataDbCacheProvider.remove(cache_key);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(tr);
				// The parent's saveToCache refills the memory cache without this class's override
				// writing the row back to the database.
				super.saveToCache(co.expired, tr);
				result = true;
			}
		}
		return result;
	}
	
	private void saveToDb(long myExpired,httptaskresult tr) {		
		CacheDatabaseObj co = new CacheDatabaseObj();
		co.data = (String) tr.Response;
		co.key = key;
		co.expired = myExpired;
		co.ret_code = tr.responseCode;
		co.msg = tr.Message;
		co.length = tr.contentLength;
		co.type = tr.contentType;
		co.encode = tr.contentEncode;
		
		// The inherited myExpired flag, not the long parameter, chooses update over insert.
		if(this.myExpired)
			DataDbCacheProvider.update(co);
		else
			DataDbCacheProvider.put(co);
	}

	@Override
	public void Error(httptaskresult tr) {		
		// With _count 2, the first two errors schedule retries after _delay milliseconds (2 to 1,
		// then 1 to 0), and the third reaches the failure branch.
		if (_retryAble && _count > 0) {
			_count--;				
			Timer timer = new Timer();				
			AsyncShoppingListOrdersServiceRetryTask task = new AsyncShoppingListOrdersServiceRetryTask(this);				
			timer.schedule(task, _delay);
		} else{
			// Failure is suppressed while the inherited myExpired flag is true.
			if(this.serviceLinstener != null && !myExpired ){
				this.serviceLinstener.Failure(tr);
			}
		}
	}
	
	public Handler GetHttpTaskHandler(){
		return _hd;
	}
	
	//执行配置文件
	@Override
	protected void execute(final Configitem config) {
		try {
			// If the task cannot start, the exception is only logged and no Error callback
			// follows.
			new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String cache_key) {
		try {
			// The entry holds one expiry string mapped to the result; an empty map makes next()
			// throw, and the catch falls back to the database.
			HashMap<String, httptaskresult> hm = DataMemoryCacheProvider.get(cache_key);
			if(hm != null){			
				String expired = hm.keySet().iterator().next();
				httptaskresult tr = hm.get(expired);
				if(tr != null){
					if(isExpired(expired)){
						DataMemoryCacheProvider.remove(cache_key);
						return getFromDb(cache_key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");	
						Complete(tr);
						return true;
					}
				}
				
			}
		}catch(Exception e){
			UleLog.excaption(e);
		}			
		// Reached on a memory miss, a null result or any exception.
		return getFromDb(cache_key);
	}

	@Override
	protected void saveToCache(long myExpired, httptaskresult tr) {
		super.saveToCache(myExpired, tr);
		saveToDb(myExpired, tr);
	}
	

	@Override
	protected void setCacheByProperties() {
		
		Properties prop = new Properties();
		// A missing resource leaves prop empty, so the default below applies.
		InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)prop.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// Keyed by this class's fully qualified name, so each service can be configured
		// separately.
		cache = prop.getProperty(getClass().getName(), "0#-1#0");
	}
	
}
