/*
 * Android shipping-address detail request. Task progress reaches taskHandler as what 100 messages
 * and goes by arg1 to Start, Progress, Error or Complete. Lookups go to the memory cache first and
 * then the database cache, and a valid entry is delivered through Complete. Saves write to both
 * caches. Errors retry through a delayed what 2046 message while _count allows; otherwise the
 * listener gets Failure.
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
import com.norvavel.ule.api.service.ShoppingAddressDetailService;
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
 * 收货地址详细
 * 
 */
public class AsyncShoppingAddressDetailService extends ShoppingAddressDetailService {
	
	/**
	 * The handler is tied to the Looper of the thread that constructs the service. It acts only on
	 * codes 2046 and 100.
	 */
	Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2046){
				// 重试请求
				try{		
					getData();
				}catch (Exception e) {
					UleLog.excaption(e);
				}
			}
			else if(msg.what==100){				
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	private static final String TAG = "AsyncShoppingAddressDetailService";
	
	/**
	 * 事件通知
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// obj must hold an httptaskresult. An arg1 outside 2 to 5 triggers no callback.
		httptaskresult info = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(info);
			break;
		case 3:
			Progress(info);
			break;
		case 4:
			Error(info);
			break;
		case 5:
			Complete(info);
			break;
		}
	}
	
	/**
	 * Returns true only when the database holds an unexpired row. The row is rebuilt into a result
	 * and delivered through Complete.
	 */
	private boolean getFromDb(String key){
		boolean flag = false;
		CacheDatabaseObj dbObj = DataDbCacheProvider.get(key);
		if(dbObj != null){
			httptaskresult myResult = new httptaskresult(
					AsyncShoppingAddressDetailService.this.config, dbObj.data);
			myResult.contentEncode = dbObj.encode;
			myResult.contentLength = dbObj.length;
			myResult.contentType = dbObj.type;
			myResult.responseCode = dbObj.ret_code;
			myResult.Message = dbObj.msg;
			// The long expiry goes to isExpired as a decimal string. An expired row is deleted and
			// treated as a miss.
			if(isExpired(String.valueOf(dbObj.expired))){
				DataDbCacheProvider.remove(key);
				return false;
			}
			UleLog.info(TAG,"GET data from database cache");
			Complete(myResult);
			// The superclass call refills memory only, so the row is not written back to the
			// database through this class's override.
			super.saveToCache(dbObj.expired, myResult);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * The row is keyed by the key field. Response must be a String, or the cast throws
	 * ClassCastException. myExpired picks update rather than insert.
	 */
	private void saveToDb(long expired, httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	@Override
	public void Error(httptaskresult result) {
		// Each error decrements _count. With _count 3, three retries are posted after _delay ms
		// each, and a fourth error reports Failure. Posting 2046 moves getData off the Timer
		// thread onto the handler's thread.
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Message msg = taskHandler
								.obtainMessage(2046);
						taskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);
		} else {
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(result);
		}
	}
	
	public AsyncShoppingAddressDetailService(String url, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String sessionKey,
			String addrId,String city,String town1,String town2) {
		super(url, appinfo, userinfo, deviceinfo, sessionKey,addrId,city,town1,town2);
	}
	 
	/**
	 * taskHandler
	 * 
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return taskHandler;
	}
	
	@Override
	protected void execute(Configitem config){
		try {
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config)
					.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected boolean getCache(String key) {
		try {
			// The entry's single key read here is the value isExpired checks, and its value is the
			// cached result. An empty map throws NoSuchElementException, which is caught and
			// followed by the database lookup.
			HashMap cacheData = DataMemoryCacheProvider.get(key);
			if (cacheData != null) {
				Iterator mapIterator = cacheData.keySet().iterator();
				String k = (String) mapIterator.next();
				httptaskresult value = (httptaskresult)cacheData.get(k);
				if (value != null) {
					if(isExpired(k)){
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					UleLog.info(TAG,"GET data from memory cache");
					Complete(value);
					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	
	@Override
	protected void saveToCache(long expried, httptaskresult result){
		super.saveToCache(expried, result);
		saveToDb(expried, result);
	}
	
	@Override
	protected void setCacheByProperties(){
		Properties props = new Properties();
		InputStream fileStream=null;
		// If the resource is missing the stream is null and nothing is loaded. This class's full
		// name then resolves to the default "0#-1#0".
		fileStream = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(fileStream!=null)props.load(fileStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = props.getProperty(this.getClass().getName(),"0#-1#0");
	}
}
