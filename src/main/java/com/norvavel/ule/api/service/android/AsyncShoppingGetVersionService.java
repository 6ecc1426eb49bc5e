/*
 * Runs the parent version request on a background http task, with a memory cache and a database
 * cache consulted first. The handler receives the task's events and routes them to the lifecycle
 * callbacks. It also reruns getData when a delayed retry message arrives. getCache returns true
 * after delivering a live cached result through Complete. Otherwise it returns false. saveToCache
 * stores results in both caches. setCacheByProperties reads this class's cache setting from a
 * bundled properties file.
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
import com.norvavel.ule.api.service.ShoppingGetVersionService;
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
import java.util.TimerTask;

public class AsyncShoppingGetVersionService extends ShoppingGetVersionService {
    private static final String TAG = "AsyncShoppingGetVersionService";

	public AsyncShoppingGetVersionService(String url,
			AppInfo _appInfo, UserInfo _userInfo,
			DeviceInfo _deviceInfo, String protocolVersion, String formats,
			String serviceCode) {
		super(url, _appInfo, _userInfo, _deviceInfo, protocolVersion, formats, serviceCode);
	}

	
	/**
	 * Created without a Looper, so it runs on the looper of the thread that builds the service,
	 * even when the message comes from a Timer.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 2046 retries the request, 100 carries an http task event
			if(msg.what==2046)
			{
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			}
			else if(msg.what==100)
			{
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	/**
	 * Calls Start, Progress, Complete or Error for arg1 2, 3, 5 or 4; other values are dropped.
	 */
	final void OnHttpTaskEvent(Message msg)
	{
		httptaskresult result=(httptaskresult)msg.obj;
		switch(msg.arg1)
		{
		case 3:Progress(result);break;
		case 5:Complete(result);break;
		case 2:Start(result);break;
		case 4:Error(result);break;
		}
	}
	
	private boolean getFromDb(String key){
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if(obj!=null){
			httptaskresult result = new httptaskresult(config,obj.data);
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			// The stored long expiry goes through the same string check used for memory keys.
			if(isExpired(String.valueOf(obj.expired))){
				DataDbCacheProvider.remove(key);
			}
			else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				// The parent method refills memory only, so the database row is not written again.
				super.saveToCache(obj.expired,result);
				return true;
			}
		}
		return false;
	}
	
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		if(myExpired)
			DataDbCacheProvider.update(obj);
		else DataDbCacheProvider.put(obj);
	}
	
	@Override
	public void Error(httptaskresult result)
	{
		// For example, with _count at 1 the first failure retries once, and the second failure
		// goes to the branch below.
		if((_retryAble)&&(_count>0))
		{
			_count--;
			Timer t= new Timer();
			TimerTask ts=new TimerTask()
			{
				public void run() {
					try {
						// Going through the handler moves the retry from the Timer thread to the
						// handler's thread.
						Message msg=handler.obtainMessage(2046);
						handler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			t.schedule(ts, _delay);
		}
		else if (_getVersionServiceLinstener!=null&&!myExpired)
		{
			// The listener's Failure is skipped while myExpired is set, whereas the retry branch
			// above ignores that flag.
			_getVersionServiceLinstener.Failure(result);
		}
	}
	
	
	public Handler GetHttpTaskHandler() {
		return handler;
	}
	@Override
	protected void execute(Configitem config){
		try {
			// A httptaskException is logged only, and no Error callback follows.
			runablehttptask4ule hc=new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),config);
			hc.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	@Override
	protected boolean getCache(String key){
		try {
			HashMap<String, httptaskresult> temp = DataMemoryCacheProvider.get(key);
			if(temp!=null){
				// Only the first key is used, as the expiry value for isExpired.
				String memkey = temp.keySet().iterator().next();
				httptaskresult cache = temp.get(memkey);
				if(cache!=null){
					if(isExpired(memkey)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(cache);
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Errors while reading memory are logged, and the lookup falls back to the database.
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	
	@Override
    protected void saveToCache(long timestamp,httptaskresult result) {
		super.saveToCache(timestamp,result);
		saveToDb(timestamp,result);
	}
	
	@Override
    protected void setCacheByProperties(){
    	// The property name is this class's fully qualified name. A missing file, a missing key or
    	// a load error leaves the default string in cache.
    	Properties prop = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		 try {
			if(in!=null)prop.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = prop.getProperty(getClass().getName(), "0#-1#0");
    }

}
