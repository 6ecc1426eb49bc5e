/*
 * Adds asynchronous execution and a two-level cache to the inherited UUID request: memory is
 * checked first, then the database, and network results are written to both. The task started in
 * execute reports through _hd, whose what==100 messages go by arg1 to Start, Progress, Complete or
 * Error, while what==2046 reruns getData. Error schedules that rerun on a timer while _count is
 * positive. The cache setting is read from a bundled properties file, keyed by the class name.
 */
package com.norvavel.ule.api.service.android;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetUUIDService;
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

public class AsyncShoppingGetUUIDService extends
		ShoppingGetUUIDService {

	private final static String TAG = "AsyncShoppingGetUUIDService";
    /**
     * This single handler carries task events and retry requests. It runs them on the looper of
     * the thread that built the service.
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

	public AsyncShoppingGetUUIDService(String devId, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String sessionID,
			String clientType, String version, String lang) {
		super(devId, appInfo, userInfo, deviceInfo, sessionID, clientType, version, lang);
	}

	/**
	 * Codes 5, 3, 2 and 4 select Complete, Progress, Start and Error; any other arg1 is ignored.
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
	 * A stored, unexpired row is delivered through Complete and true is returned; an expired row
	 * is removed and false is returned.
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
				
				// This goes straight to the parent, which fills only the memory cache; the
				// override would call saveToDb and store the row a second time.
				super.saveToCache(obj.expired, ret);

				flag = true;
			}
		}
		return flag;
	}

	/**
	 * The row takes its key from the key field set earlier in the request, and the response body
	 * is cast to String. With myExpired set, the existing row is updated; otherwise a new one is
	 * inserted.
	 */
	private void saveToDb(long expired, httptaskresult ret) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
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
	 * While _retryAble holds and _count is above zero, each failure spends one retry, scheduled
	 * _delay ms later. With _count 1, one retry runs, and a second failure reaches
	 * _getUUIDLinstener, unless myExpired is set.
	 */
	@Override
	public void Error(httptaskresult ret) {
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			timer.schedule(task, _delay);
		} else {
			if (_getUUIDLinstener != null && !myExpired)
				_getUUIDLinstener.Failure(ret);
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
	 * The memory entry's first map key is its expiry. An empty map throws in next(), and that is
	 * caught. An empty map, a null value or an expired entry all end in the database lookup; an
	 * expired entry is removed first.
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
	 * Network results go to memory through the parent and then to the database, so a later memory
	 * miss can still be served.
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		
		saveToDb(expired, ret);
	}
	
	/**
	 * If the resource is missing or fails to load, the properties stay empty and the class falls
	 * back to the default cache string.
	 */
	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream inputStream = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if (inputStream != null)
				properties.load(inputStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		cache = properties.getProperty(getClass().getName(), "0#-1#0");
	}
}
