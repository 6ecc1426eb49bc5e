/*
 * Fetches province data on Android. It answers from an in-memory cache first, then from a database
 * cache; otherwise execute starts an HTTP task bound to the ProvinceHandler in _hd. The handler
 * routes task events through OnHttpTaskEvent to Start, Progress, Error or Complete. saveToCache
 * writes each result to both caches under the key built by getCacheConfig. On an error,
 * ProvinceRetryTask posts a retry back to the same handler while _count lasts.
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
import com.norvavel.ule.api.service.ShoppingGetProvinceService;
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

public class AsyncShoppingGetProvinceService extends ShoppingGetProvinceService {

	
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
	 * builds this service; task events and retries are handled there.
	 */
	Handler _hd = new ProvinceHandler(this);

	private final static String TAG = "AsyncShoppingGetProvinceService";
	CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());
	
	public AsyncShoppingGetProvinceService(String s, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String clientId, String requestId,
			String fromSystemId) {
		super(s, appInfo, userInfo, deviceInfo, clientId, requestId, fromSystemId);
		// This runs after the superclass constructor and the field initializers, so it replaces
		// whatever cache held by then: the configured cfg when an entry exists, else "0#-1#0".
		if(cacheConfig == null) {
			cache = "0#-1#0";
		}
		else {
			cache = cacheConfig.cfg;
		}
	}
	
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;
		// arg1 carries the task state: 2 start, 3 progress, 4 error, 5 complete
		switch(msg.arg1) {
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
	
	private boolean getFromDb(String key)
	{
		CacheDatabaseObj dbObj = DataDbCacheProvider.get(key);
		if (dbObj != null) {
			
			httptaskresult result = new httptaskresult(config, dbObj.data);
			result.contentEncode = dbObj.encode;
			result.contentLength = dbObj.length;
			result.contentType = dbObj.type;
			result.responseCode = dbObj.ret_code;
			result.Message = dbObj.msg;
			
			if (isExpired(String.valueOf(dbObj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// super.saveToCache refills only the memory cache; this class's own saveToCache
				// would write the same row back to the database.
				Complete(result);
				super.saveToCache(dbObj.expired, result);
				return true;
			}
		}
		return false;
	} 
	
	/**
	 * myExpired decides whether an existing row is updated or a new one is inserted; Response is
	 * cast to String, so it must hold text.
	 */
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj dbObj = new CacheDatabaseObj();
		dbObj.name = this.getClass().getName();
		dbObj.data = (String) result.Response;
		dbObj.key = key;
		dbObj.expired = expired;
		dbObj.ret_code = result.responseCode;
		dbObj.msg = result.Message;
		dbObj.length = result.contentLength;
		dbObj.type = result.contentType;
		dbObj.encode = result.contentEncode;
		
		if (myExpired) 
		{
			DataDbCacheProvider.update(dbObj);
		} 
		else 
		{
			DataDbCacheProvider.put(dbObj);
		}
	}

    @Override
    public void Error(httptaskresult result) {
        // While retries remain, one is used up and a new Timer runs ProvinceRetryTask after _delay
        // milliseconds; the listener hears of failure only when none are left and myExpired is
        // false.
        if(_retryAble && _count > 0)
        {
            _count--;
            new Timer().schedule(new ProvinceRetryTask(this), _delay);
        }
        else
        {
        	if(serviceLinstener != null && !myExpired)
        		serviceLinstener.Failure(result);
        }
    }


	public Handler GetHttpTaskHandler() {
		return _hd;
	}
	
	@Override
	protected void execute(Configitem cfg)
	{
		try {
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), cfg).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) 
	{
		// The memory entry maps an expiry string to a result, and only its first key is read. An
		// expired entry is removed; an expired, missing or null entry, or any exception, leads to
		// the database lookup.
		try
		{
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider
					.get(key);
			if (cacheMap != null) {
				String expired = cacheMap.keySet().iterator().next();
				httptaskresult result = cacheMap.get(expired);
				if (result != null)
				{
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} 
					else 
					{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		}catch(Exception e)
		{
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	
	@Override
	protected void getCacheConfig() {

		if (cacheConfig != null) {
			// 获取bean的所有属性
			Field[] fields = this.getClass().getFields();
			StringBuilder _key = new StringBuilder();
			// Params are taken in configured order, and each is matched to the first public field
			// of that name, inherited ones included; a name with no match adds nothing.
			for (int num = 0; num < cacheConfig.params.size(); num++) {
				String name = cacheConfig.params.get(num);
				for (int i = 0; i < fields.length; i++) {
					if (name.equals(fields[i].getName())) {
						try {
							_key.append(fields[i].getName()).append("#")
									.append(fields[i].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			// Example: with URL "U" and params [provinceId] where that field holds 31, the key is
			// "U&provinceId#31$"; a null field value appends "null".
			key = String.valueOf(config.URL) + "&"
					+ _key.toString();
		} 
		else
		{
			super.getCacheConfig();
		}

	}
	
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}
	
	@Override
	protected void setCacheByProperties() {
		// If the resource is absent or fails to load, the properties stay empty and cache falls
		// back to "0#-1#0".
		Properties pro = new Properties();
		InputStream is = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(is!=null)pro.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = pro.getProperty(getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
	}
}
