/*
 * Runs the ShoppingZYTRegisterService request asynchronously, with a memory cache and a database
 * cache in front of it. getCache checks memory first, then the database, and hands any unexpired
 * hit to Complete. execute starts an HTTP task whose events come back through httpTaskHandler to
 * OnHttpTaskEvent and on to Start, Progress, Error or Complete. saveToCache writes both caches,
 * and Error retries through the same handler.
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
import com.norvavel.ule.api.service.ShoppingZYTRegisterService;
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

public class AsyncShoppingZYTRegisterService extends ShoppingZYTRegisterService {
	private static final String TAG = "AsyncShoppingZYTRegisterService";

	public AsyncShoppingZYTRegisterService(String serviceurl, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String m_userName,
			String m_pwd, String M_type, String m_V_id) {
		super(serviceurl, appInfo, userInfo, deviceInfo, m_userName, m_pwd,
				M_type, m_V_id);
	}

	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}

	/**
	 * Built during construction with the no-argument Handler constructor, so its messages,
	 * including timer retries, run on the constructing thread's Looper.
	 */
	Handler httpTaskHandler = new AsyncShoppingZYTRegisterHandler(this);

	/**
	 * Called by the handler for what 100. msg.obj must be an httptaskresult, arg1 picks the
	 * callback, and values outside 2 to 5 are ignored.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult evet = (httptaskresult) msg.obj;
		int type = msg.arg1;
		switch (type) {
		case 2:
			Start(evet);
			break;
		case 3:
			Progress(evet);
			break;
		case 4:
			Error(evet);
			break;
		case 5:
			Complete(evet);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds a result from the stored row. An expired row is deleted and false is returned; a
	 * live row goes to Complete and true is returned.
	 */
	private boolean getFromDb(String cacheKey) {
		boolean flag = false;
		CacheDatabaseObj cache_obj = DataDbCacheProvider.get(cacheKey);
		if (cache_obj != null) {
			httptaskresult evet = new httptaskresult(this.config, cache_obj.data);
			evet.contentEncode = cache_obj.encode;
			evet.contentLength = cache_obj.length;
			evet.contentType = cache_obj.type;
			evet.responseCode = cache_obj.ret_code;
			evet.Message = cache_obj.msg;
			String expired = String.valueOf(cache_obj.expired);
			if (isExpired(expired)) {
				DataDbCacheProvider.remove(cacheKey);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(evet);
				flag = true;
				// Calls the parent saveToCache, not the override, so the hit refills memory
				// without writing the same row back to the database.
				super.saveToCache(cache_obj.expired, evet);
			}
		}
		return flag;
	}

	/**
	 * Response must be a String or the cast throws. When myExpired is set the stored row is
	 * updated; otherwise a new row is put.
	 */
	private void saveToDb(long expired, httptaskresult evet) {
		CacheDatabaseObj cache_obj = new CacheDatabaseObj();
		cache_obj.data = (String) evet.Response;
		cache_obj.key = key;
		cache_obj.expired = expired;
		cache_obj.ret_code = evet.responseCode;
		cache_obj.msg = evet.Message;
		cache_obj.length = evet.contentLength;
		cache_obj.type = evet.contentType;
		cache_obj.encode = evet.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(cache_obj);
		} else {
			DataDbCacheProvider.put(cache_obj);
		}
	}

	@Override
	public void Error(httptaskresult evet) {
		// Each error while _count is positive spends one retry. With _count 2, the first two
		// errors each post 2046 from a new Timer after _delay milliseconds, and the third error
		// reaches the listener.
		if (_retryAble == true && _count > 0) {
			_count--;
			Timer timer = new Timer();
			TimerTask timer_task = new TimerTask() {
				public void run() {
					try {
						// 2046 asks the handler to retry the request
						Message msg = httpTaskHandler
								.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			};
			timer.schedule(timer_task, _delay);
		} else {
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(evet);
		}
	}

	@Override
	protected void execute(final Configitem config) {
		try {
			runablehttptask4ule hc = null;
			hc = new runablehttptask4ule(super.getExcecutor(),
					GetHttpTaskHandler(), config);
			hc.start();
		} catch (httptaskException ex) {
			UleLog.excaption(ex);
		}
	}

	@Override
	protected boolean getCache(String cacheKey) {
		try {
			HashMap<String, httptaskresult> data = DataMemoryCacheProvider
					.get(cacheKey);
			if (data != null) {
				String expired = data.keySet().iterator().next();
				httptaskresult ret = data.get(expired);
				if (ret != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(cacheKey);
						return getFromDb(cacheKey);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(ret);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(cacheKey);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		saveToDb(expired, ret);
	}

	@Override
	protected void setCacheByProperties() {
		Properties prop = new Properties();
		InputStream in = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			prop.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// Reads the setting keyed by the runtime class name. It falls back to 0#-1#0 when the key
		// is absent or when loading threw an IOException.
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
