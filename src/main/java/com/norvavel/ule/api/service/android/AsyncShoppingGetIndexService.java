/*
 * Requests data asynchronously on Android with a memory cache backed by a database cache, building
 * its cache key from selected public fields. Settings come from
 * UleApiForAndroidConfig.cacheConfigs under this class's name: when present, the constructor takes
 * cache from its cfg and getCacheConfig joins the URL with the listed fields' values; otherwise a
 * default string and the parent's key logic apply. execute starts a runablehttptask4ule reporting
 * through _hd, which drives Start, Progress, Error or Complete, and Error retries through message
 * 2046 while _count lasts before reporting Failure.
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

public class AsyncShoppingGetIndexService extends ShoppingGetIndexService {

	/**
	 * Field initializers run after super(...) returns, so this is still null inside the parent
	 * constructor; getClass() makes a subclass look up its own name.
	 */
	CacheConfig cacheConfig = (CacheConfig) UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());

	private static final String TAG = "AsyncShoppingGetIndexService";

	public AsyncShoppingGetIndexService(String URL, AppInfo appInf,
			UserInfo userIn, String accessToken, DeviceInfo deviceIn,
			String accessKey, String accessSecret, String signature) {
		super(URL, appInf, userIn, accessToken, deviceIn, accessKey,
				accessSecret, signature);

		// Overwrites any cache value set during super(...); without a config entry the default
		// string is used.
		if(cacheConfig == null) {
			cache = "0#-1#0";
		} else {
			cache = cacheConfig.cfg;
		}
	}

	/**
	 * Tied to the constructing thread's Looper, since none is passed; retries and callbacks run on
	 * that thread.
	 */
	Handler _hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 2046: retry request, 100: http task event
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

	final void OnHttpTaskEvent(Message msg) {

		httptaskresult result = (httptaskresult) msg.obj;

		switch (msg.arg1) {
		case 2:
			Start(result);
			break;
		case 3:

			Progress(result);
			break;
		case 4: {

			Error(result);
		}
			break;
		case 5:

			Complete(result);
			break;

		}
	}

	/**
	 * Live rows are delivered via Complete and copied back to memory through super.saveToCache, so
	 * no second database write happens; expired rows are deleted and false is returned.
	 */
	private boolean getFromDb(String key) {
		boolean hasCacheData = false;
		CacheDatabaseObj dbObj = DataDbCacheProvider.get(key);
		if (dbObj != null) {
			httptaskresult result1 = new httptaskresult(config, dbObj.data);
			result1.contentEncode = dbObj.encode;
			result1.contentLength = dbObj.length;
			result1.contentType = dbObj.type;
			result1.responseCode = dbObj.ret_code;
			result1.Message = dbObj.msg;

			if (isExpired(String.valueOf(dbObj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// 重置当前缓存的过期值
				Complete(result1);
				super.saveToCache(dbObj.expired, result1);
				hasCacheData = true;
			}
		}
		return hasCacheData;
	}

	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj dbObj = new CacheDatabaseObj();
		// Tags the row with the runtime class name.
		dbObj.name = getClass().getName();
		dbObj.data = (String) result.Response;
		dbObj.key = key;
		dbObj.expired = expired;
		dbObj.ret_code = result.responseCode;
		dbObj.msg = result.Message;
		dbObj.length = result.contentLength;
		dbObj.type = result.contentType;
		dbObj.encode = result.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(dbObj);
		} else {
			DataDbCacheProvider.put(dbObj);
		}
	}

	@Override
	public void Error(httptaskresult result) {

		// Example: _count at 1 gives one delayed retry; the next error reaches the failure branch.
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);

		} else {
			// Failure goes to _getIndexServiceLinstener, and not while myExpired is set.
			if (_getIndexServiceLinstener != null && !myExpired) {
				_getIndexServiceLinstener.Failure(result);
			}
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
					config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> dMap = DataMemoryCacheProvider
					.get(key);
			if (dMap != null) {
				// the map's key is the entry's expiry time
				String expired = dMap.keySet().iterator().next();
				httptaskresult result = dMap.get(expired);
				if (result != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(result);
					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}

		return getFromDb(key);
	}

	@Override
	protected void getCacheConfig() {
		if(cacheConfig != null) {
			// getFields returns public fields only, inherited ones included, so a listed name
			// matching a non-public field adds nothing.
			Field[] declaredFields = getClass().getFields();
			StringBuilder sb = new StringBuilder();
			// Example: params page and size with public fields page=1 and size=20 append pairs in
			// params order, so key becomes the URL followed by &page#1$size#20$.
			for(int i=0; i <cacheConfig.params.size(); i++) {
				
				String name = (String) cacheConfig.params.get(i);
				
				for(int j = 0; j < declaredFields.length; j++) {
					
					if(name.equals(declaredFields[j].getName())) {
						try {
							sb.append(declaredFields[j].getName()).append("#").append(declaredFields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						// Stops at the first matching field, so each params entry is appended at
						// most once.
						break;
					}
					
				}
				
				
			}
			// Rebuilt on each call from current field values, so changing a listed field changes
			// the cache key.
			key = new StringBuilder().append(config.URL).append("&").append(sb.toString()).toString();
		} else {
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
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)p.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// With no readable resource or no entry for this class name, the default string is used.
		cache = p.getProperty(getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: "+cache);
	}

}
