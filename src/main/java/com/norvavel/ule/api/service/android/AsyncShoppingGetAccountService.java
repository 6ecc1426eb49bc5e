/*
 * Fetches account data on Android through a memory cache, then a database cache, then the network,
 * with HTTP task events delivered as messages to taskHandler. getCache and getFromDb answer from
 * cache by calling Complete directly, while network results arrive through OnHttpTaskEvent and are
 * stored in both levels by saveToCache. Failures retry through a Timer that posts back to the
 * Handler until _count runs out. setCacheByProperties reads the cache setting from a classpath
 * properties file, keyed by this class's name.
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
import com.norvavel.ule.api.service.ShoppingGetAccountService;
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

public class AsyncShoppingGetAccountService extends ShoppingGetAccountService{
	
	private static final String TAG = "AsyncShoppingGetAccountService";

	// what 2046: retry the request; what 100: http task event
	Handler taskHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==2046)
			{
				try{
					getData();
				}
				catch(Exception ex)
				{
					UleLog.excaption(ex);
				}
			}
			else if(msg.what==100)
			{
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	public AsyncShoppingGetAccountService(String first, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String second, String third, String fourth, String fifth) {
		super(first, appInfo, userInfo, deviceInfo, second, third, fourth, fifth);
	}
	
	
	private boolean getFromDb(String url) {
		boolean result = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(url);
		if (obj != null) {
			httptaskresult ret = new httptaskresult(config, obj.data);
			ret.contentEncode = obj.encode;
			ret.contentLength = obj.length;
			ret.contentType = obj.type;
			ret.responseCode = obj.ret_code;
			ret.Message = obj.msg;
			// isExpired takes the expiry as a string, the same form the memory cache uses as its
			// key; an expired row is deleted and the method reports a miss.
			if (isExpired(obj.expired + "")) {
				DataDbCacheProvider.remove(url);
				return result;
			}
			UleLog.info(TAG, "GET data from database cache");
			Complete(ret);
			// Refills memory only; this class's own saveToCache would also rewrite the database
			// row that was just read.
			super.saveToCache(obj.expired, ret);
			return true;
		}
		return result;
	}
	
	private void saveToDb(long expired, httptaskresult httptaskresult) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) httptaskresult.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = httptaskresult.responseCode;
		obj.msg = httptaskresult.Message;
		obj.length = httptaskresult.contentLength;
		obj.type = httptaskresult.contentType;
		obj.encode = httptaskresult.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}
	
	final void OnHttpTaskEvent(Message msg)
    {      	
		httptaskresult a = (httptaskresult) msg.obj;
		// arg1 selects the phase: 2 start, 3 progress, 4 error, 5 complete; other values are
		// ignored.
		switch(msg.arg1)
		{
		case 2:
			Start(a);
			break;
		case 3:
			Progress(a);
			break;
		case 4:
			Error(a);
			break;
		case 5:
			Complete(a);
			break;
		default:
			break;
		}
    } 
	
	@Override
	public void Error(httptaskresult taskresult)
    {
		// Each failure while retries remain decrements _count and, after _delay ms, posts what
		// 2046 from the Timer thread so getData reruns on the Handler's thread.
		if(this._retryAble && this._count > 0)
		{
			_count -- ;
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				public void run()
				{
					try{
					Message mess = taskHandler.obtainMessage(2046);
					taskHandler.sendMessage(mess);
					}
					catch(Exception ex)
					{
						UleLog.excaption(ex);
					}
					
				}
			},_delay);
			
		}
		else
		{
			 // With no retries left, the listener hears Failure only when myExpired is false; when
			 // it is true nothing is reported.
			 if((this.serviceLinstener!=null) && (!myExpired))
            	 this.serviceLinstener.Failure(taskresult);
		}
    }
	
	
	@Override
	protected void execute(Configitem config)
	{
		try {
			runablehttptask4ule task = new runablehttptask4ule(this.getExcecutor(),GetHttpTaskHandler(),config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
    public Handler GetHttpTaskHandler() {
	    	return taskHandler;
    }
    
	
	@Override
	protected boolean getCache(String url) {
		try 
		{
			HashMap<String, httptaskresult> resultCache = DataMemoryCacheProvider
					.get(url);
			if (resultCache!=null) {
				// The first key of the cached map holds the expiry; an empty map makes next()
				// throw, which is caught and falls through to getFromDb, as does a null value.
				String key = resultCache.keySet().iterator().next();
				httptaskresult ret = resultCache.get(key);
				if (ret != null) {
					if (!isExpired(key)) {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(ret);
						return true;
					} else {
						DataMemoryCacheProvider.remove(url);
						return getFromDb(url);
					}					
				}
			}
		} catch (Exception ex) {
			UleLog.excaption(ex);
		}
		return getFromDb(url);
	}
	
	@Override
	protected void saveToCache(long expired, httptaskresult httptaskresult) {
		super.saveToCache(expired, httptaskresult);
		saveToDb(expired, httptaskresult);
	}


	@Override
	protected void setCacheByProperties() {
		// Takes the property named by this class's full name from /assets/uleapi.properties on the
		// classpath; when the file or that property is absent, the default "0#-1#0" is used.
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)p.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
