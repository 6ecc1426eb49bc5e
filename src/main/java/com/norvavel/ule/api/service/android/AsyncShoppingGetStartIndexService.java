/*
 * Adds asynchronous execution and a two-level cache to the inherited index request: a memory cache
 * is checked first, then a database cache, and network results are written to both. The task
 * started in execute posts its events to _hd, which sends what==100 messages on by arg1 to Start,
 * Progress, Complete or Error, and reruns getData for what==2046. Error posts such a rerun on a
 * timer while retries remain, spending the shared _count. The cache setting comes from a per-class
 * CacheConfig or from the bundled properties file, and getCacheConfig builds the cache key from
 * the request URL and chosen public field values.
 */
package com.norvavel.ule.api.service.android;

import android.annotation.SuppressLint;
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
import com.norvavel.ule.api.service.ShoppingGetIndexService;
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

public class AsyncShoppingGetStartIndexService extends
		ShoppingGetIndexService {

	private final static String TAG = "AsyncShoppingGetStartIndexService";
    /**
     * Both task events and timed retry requests pass through this one handler. A no-argument
     * Handler binds to the looper of the thread that builds this service, so callbacks run there.
     */
    @SuppressLint("HandlerLeak")
	Handler _hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	/**
	 * Looked up once per instance by class name. When present, it supplies both the cache string
	 * and the parameter list used to build the key in getCacheConfig.
	 */
	CacheConfig cacheConfig = null;
	
	public AsyncShoppingGetStartIndexService(String URL, AppInfo appInfo, UserInfo userInfo, String appKey, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo) {
		super(URL, appInfo, userInfo, appKey, deviceInfo, clmID, marketID, baseInfo);
		cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());
		
		if (cacheConfig == null) {
			cache = "0#-1#0";
		} else {
			cache = cacheConfig.cfg;
		}
		
	}

	/**
	 * Only arg1 values 5, 3, 2 and 4 are handled; any other value is ignored. For example, arg1 4
	 * reaches Error, which may schedule a retry instead of reporting failure.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult ret = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 5:
			Complete(ret);
			break;
		case 3:
			Progress(ret);
			break;
		case 2:
			Start(ret);
			break;
		case 4:
			Error(ret);
			break;
		}
	}
	
	/**
	 * Returns true only when a stored row exists and has not expired. An expired row is deleted
	 * and false is returned, so the caller goes on to the network.
	 */
	private boolean getFromDb(String key) {
		boolean flag = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			
			httptaskresult ret = new httptaskresult(config, obj.data);
			ret.contentEncode = obj.encode;
			ret.contentLength = obj.length;
			ret.contentType = obj.type;
			ret.responseCode = obj.ret_code;
			ret.Message = obj.msg;
			
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				
				UleLog.info(TAG, "GET data from database cache");
				
				Complete(ret);
				
				// This calls the parent directly, which fills only the memory cache; calling this
				// class's override would write the same row back to the database.
				super.saveToCache(obj.expired, ret);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * The row uses the current key field, so getCacheConfig must have set it first. The response
	 * body is cast to String. When myExpired is set, the existing row is updated rather than a new
	 * one inserted.
	 */
	private void saveToDb(long expired, httptaskresult ret) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.name = getClass().getName();
		obj.data = (String) ret.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = ret.responseCode;
		obj.msg = ret.Message;
		obj.length = ret.contentLength;
		obj.type = ret.contentType;
		obj.encode = ret.contentEncode;
		
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	/**
	 * While _retryAble holds and _count is positive, each failure spends one retry and posts a
	 * 2046 message after _delay ms. With _count 2, two retries run and the third failure reaches
	 * the listener, unless myExpired is set.
	 */
	@Override
	public void Error(httptaskresult ret) {
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			timer.schedule(task, _delay);
		} else {
			if (_getIndexServiceLinstener != null && !myExpired)
				_getIndexServiceLinstener.Failure(ret);
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * A memory entry is a map whose first key is the expiry passed to isExpired. An empty map
	 * makes next() throw; that exception is caught, and the lookup falls back to the database, as
	 * it also does for a null value or an expired entry.
	 */
	@Override
	protected boolean getCache(String key) {
		HashMap<String, httptaskresult> cacheObj = null;
		try {
			cacheObj = (HashMap<String, httptaskresult>) DataMemoryCacheProvider.get(key);
			if (cacheObj != null) {
				
				String k = cacheObj.keySet().iterator().next();
				httptaskresult v = cacheObj.get(k);
				if (v != null) {
					if (isExpired(k)) {
						
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
						
					} else {
						
						UleLog.info(TAG, "GET data from memory cache");
						Complete(v);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		
		return getFromDb(key);
	}
	
	/**
	 * The key is the URL, "&", then name#value$ for each configured param that matches a public
	 * field, in params order. Example: URL u, params [a, b], a=1, no field b gives "u&a#1$".
	 */
	@Override
	protected void getCacheConfig() {
		if (cacheConfig != null) {
			Field[] fields = getClass().getFields();
			
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String param = cacheConfig.params.get(i);
				for (int j = 0; j < fields.length; j++) {
					if (param.equals(fields[j].getName())) {
						try {
							sb.append(fields[j].getName()).append("#").append
							(fields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			
			key = new StringBuilder(String.valueOf(config.URL)).append("&").append(sb.toString()).toString();
		} else {
			super.getCacheConfig();
		}
	}
	
	/**
	 * Each result the parent stores in memory is also saved to the database, so getFromDb can
	 * serve it after a memory miss.
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		
		saveToDb(expired, ret);
	}
	
	/**
	 * If the resource is missing or fails to load, the properties stay empty and the default
	 * string is used.
	 */
	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream inputStream = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if (inputStream != null) {
				properties.load(inputStream);
			}
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		cache = properties.getProperty(getClass().getName(), "0#-1#0");
		
		UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
	}
}
