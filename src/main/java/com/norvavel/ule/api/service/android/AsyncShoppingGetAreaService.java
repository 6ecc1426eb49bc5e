/*
 * Fetches area data on Android along the same path as the other async services: memory cache,
 * database cache, then network, with HTTP events and timed retries arriving as messages on
 * taskHandler. Its cache setting and cache key come from a CacheConfig looked up by class name.
 * The constructor takes the cache string from that config or a default. getCacheConfig builds the
 * key from the configured public fields, and getCache, getFromDb and saveToCache then work against
 * that key and url. Database rows also carry this class's name.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.android.CacheConfig;
import com.norvavel.ule.api.android.UleApiForAndroidConfig;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetAreaService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingGetAreaService extends ShoppingGetAreaService {

	private static final String TAG = "AsyncShoppingGetAreaService";
	
	/**
	 * Null when UleApiForAndroidConfig has no entry for this class; getCacheConfig then falls back
	 * to the parent's key logic.
	 */
	CacheConfig cacheConfig; 
	
	public AsyncShoppingGetAreaService(String first, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String second, String third, String fourth, String fifth) {
		super(first, appInfo, userInfo, deviceInfo, second, third, fourth, fifth);
		// getClass().getName() makes a subclass look up its own entry rather than this class's.
		cacheConfig = (CacheConfig) UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
		if (cacheConfig == null) {
			cache = "0#-1#0";
		} else {
			cache = cacheConfig.cfg;
		}
	}

	final void OnHttpTaskEvent(Message msg)
	{      	
		httptaskresult a = (httptaskresult) msg.obj;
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
			if (isExpired(obj.expired + "")) {
				DataDbCacheProvider.remove(url);
				return result;
			}
			UleLog.info(TAG, "GET data from database cache");
			Complete(ret);
			// Refills memory only, so the database row just read is not written again.
			super.saveToCache(obj.expired, ret);
			return true;
		}
		return result;
	}
	
	
	private void saveToDb(long expired, httptaskresult httptaskresult) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Rows are tagged with the runtime class name, so a subclass's rows carry its own name.
		obj.name = getClass().getName();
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
	
	@Override
	public void Error(httptaskresult taskresult)
    {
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
			 // With no retries left, Failure reaches the listener only when myExpired is false.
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


	// what 2046: retry the request; what 100: http task event
	Handler taskHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// what 2046 comes from the retry Timer in Error and reruns getData; what 100 carries
			// HTTP task events whose phase is in arg1.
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
    
    
	@SuppressWarnings("unchecked")
	@Override
	protected boolean getCache(String url) {
		
		try 
		{
			HashMap<String, httptaskresult> resultCache = DataMemoryCacheProvider
					.get(url);
			if (resultCache!=null) {
				// The map's first key holds the expiry string; an empty map throws from next(),
				// which is caught, and that case and a null value both fall back to getFromDb.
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
	protected void getCacheConfig() {
		if (cacheConfig == null) {
			super.getCacheConfig();
		} else {
			StringBuilder sb = new StringBuilder();
			// getFields returns only public fields, inherited ones included, so a param naming a
			// non-public or absent field adds nothing to the key.
			Field[] fields = this.getClass().getFields();
			// Parts follow the order of cacheConfig.params; for example params ["id"] with public
			// field id = 5 and URL u give the key "u&id#5$".
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String params = (String) cacheConfig.params.get(i);
				for (int j = 0; j < fields.length; j++) {
					if (params.equals(fields[j].getName())) {
						try {
							sb.append(fields[j].getName()).append("#").append(fields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						// Stops at the first field with the param's name, so each param adds at
						// most one part.
						break;
					}
				}		
			}
			key = this.config.URL + "&" + sb.toString();
		}		
	}
	
	@Override	
	protected void saveToCache(long expired, httptaskresult httptaskresult) {
		super.saveToCache(expired, httptaskresult);
		saveToDb(expired, httptaskresult);
	}


	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)p.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// When called, this replaces the cache string chosen in the constructor with the property
		// named by this class, or with "0#-1#0" when the file or property is absent.
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
