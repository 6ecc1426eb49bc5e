/*
 * Fetches a random coupon on Android. getCache answers from the memory cache, then from the
 * database cache; otherwise execute runs an HTTP task whose events reach the RandomCouponHandler
 * in _hd and pass through OnHttpTaskEvent. saveToCache stores each result in both caches under the
 * inherited key. Error either schedules a RandomCouponRetryTask, which makes the handler call
 * getData again, or reports failure to the listener.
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
import com.norvavel.ule.api.service.ShoppingGetRandomCouponService;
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

public class AsyncShoppingGetRandomCouponService extends
		ShoppingGetRandomCouponService 
{

	/**
	 * Bound to the looper of the constructing thread, which is where task events and retry
	 * messages are handled.
	 */
	Handler _hd = new RandomCouponHandler(this);
	
	private static final String TAG = "AsyncShoppingGetRandomCouponService";
	
	public AsyncShoppingGetRandomCouponService(String server, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID,
			String baseInfo) 
	{
		super(server, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
	}
	
	/**
	 * Any other arg1 value is ignored.
	 */
	final void OnHttpTaskEvent(Message msg)
	{
		httptaskresult result =  (httptaskresult)msg.obj;
		// arg1 carries the task state: 2 start, 3 progress, 4 error, 5 complete
        switch(msg.arg1)
        {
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
	 * An expired row is deleted and false is returned; a live row is delivered through Complete
	 * before it is copied into memory.
	 */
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
				Complete(result);
				// This calls the superclass version so that only the memory cache is refilled and
				// the row just read is not written again.
				super.saveToCache(dbObj.expired, result);
				return true;
			}
		}
		return false;
	} 
	
	/**
	 * No name is set on the row here; myExpired picks update over insert.
	 */
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj dbObj = new CacheDatabaseObj();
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
        // Each retry lowers _count by one and runs on a fresh Timer after _delay; once retries are
        // disabled or used up, failure is reported unless myExpired is set.
        if(_retryAble && _count > 0)
        {
            _count--;
            new Timer().schedule(new RandomCouponRetryTask(this), _delay);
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
	protected void execute(Configitem cfg) {
		try {
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), cfg).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {
		try
		{
			// Only the first expiry key of the map is checked. An expired, missing or null entry,
			// or any exception, ends in the database lookup.
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider.get(key);
			if(cacheMap != null) {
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
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties pro = new Properties();
		// The value is looked up under the fully qualified class name; a missing resource, a
		// failed load or a missing entry all give "0#-1#0".
		InputStream is = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if (is != null)
				pro.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = pro.getProperty(getClass().getName(), "0#-1#0");
	}

}
