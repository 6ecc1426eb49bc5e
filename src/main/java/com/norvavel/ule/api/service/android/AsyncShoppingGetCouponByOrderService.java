/*
 * Runs the ShoppingGetCouponByOrderService request asynchronously on Android, with a
 * memory-and-database cache and timed retries. execute starts a runablehttptask4ule that reports
 * to _hd with what 100, and OnHttpTaskEvent turns arg1 into a call to Start, Progress, Complete or
 * Error. getCache tries memory and then the database, and any hit goes through Complete.
 * saveToCache fills both levels. While retries remain, Error posts what 2046 after _delay, and the
 * Handler then calls getData again. Building the cache key is left to the base class.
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
import com.norvavel.ule.api.service.ShoppingGetCouponByOrderService;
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

public class AsyncShoppingGetCouponByOrderService extends ShoppingGetCouponByOrderService {

	/**
	 * 异步处理handler&事件监听器
	 */
	Handler _hd = new Handler() {

		// The Handler binds to the Looper of the constructing thread, and that thread must have
		// one. All retries and task events are handled there.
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
	private static final String TAG = AsyncShoppingGetCouponByOrderService.class.getSimpleName();

	public AsyncShoppingGetCouponByOrderService(String sign, AppInfo app, UserInfo user, DeviceInfo device, String param1, String param2, String param3, String param4, String param5) {
		super(sign, app, user, device, param1, param2, param3, param4, param5);
	}

	final void OnHttpTaskEvent(Message msg) {

		// The cast assumes the task put an httptaskresult in obj. Any unlisted arg1 value does
		// nothing.
		httptaskresult result = ((httptaskresult) msg.obj);

		// arg1: 2 start, 3 progress, 4 error, 5 complete
		switch (msg.arg1) {
		case 2:
			Start(result);
			break;
		case 3:
			Progress(result);
			break;
		case 5:
			Complete(result);
			break;
		case 4:
			Error(result);
			break;
		}

	}

	/**
	 * Returns true only when a stored row exists, has not expired and has been passed to Complete.
	 * An expired row is removed and yields false.
	 */
	private boolean getFromDb(String key) {
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj == null) {
			return false;
		}

		httptaskresult data = new httptaskresult(config, obj.data);
		data.contentEncode = obj.encode;
		data.contentLength = obj.length;
		data.contentType = obj.type;
		data.responseCode = obj.ret_code;
		data.Message = obj.msg;

		if (isExpired(String.valueOf(obj.expired))) {
			DataDbCacheProvider.remove(key);
			return false;
		} else {
			UleLog.info(TAG, "GET data from database cache");
			Complete(data);
			// The base saveToCache reloads only the memory cache. Using this.saveToCache here
			// would rewrite the database row it was just read from.
			super.saveToCache(obj.expired, data);
			return true;
		}
	}

	private void saveToDb(long expired, httptaskresult data) {
		CacheDatabaseObj dbObj = new CacheDatabaseObj();
		dbObj.name = this.getClass().getName();
		dbObj.data = (String) data.Response;
		// The row's key is this.key, not the key argument used to look it up.
		dbObj.key = this.key;
		dbObj.expired = expired;
		dbObj.ret_code = data.responseCode;
		dbObj.msg = data.Message;
		dbObj.length = data.contentLength;
		dbObj.type = data.contentType;
		dbObj.encode = data.contentEncode;
		// myExpired selects update over put.
		if (myExpired) {
			DataDbCacheProvider.update(dbObj);
		} else {
			DataDbCacheProvider.put(dbObj);
		}
	}

	@Override
	public void Error(httptaskresult data) {
		// 重试标志位打开，并且重试次数没有用完
		if ((_retryAble) && (_count > 0)) {
			// Decrementing first means a _count of 2 allows two retries before Failure.
			_count--;
			// The timer thread only posts what 2046, so getData runs on the Handler's thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);

		} else {
			if (serviceLinstener != null) {
				// Failure is not reported while myExpired is set.
				if (!myExpired) {
					serviceLinstener.Failure(data);
				}
			}
		}
	}

	/**
	 * 获取用于处理http线程回调handler
	 */
	public Handler GetHttpTaskHandler() {
		return this._hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			if (false) {
				throw (httptaskException) null;
			}
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {
		boolean flg = false;
		try {
			
			// The memory entry maps an expiry string, its first key, to the cached result. An
			// expired entry, a missing entry or an exception all fall back to the database.
			HashMap map = DataMemoryCacheProvider.get(key);
			if (map != null) {
				String e = (String) map.keySet().iterator().next();
				httptaskresult data = (httptaskresult) map.get(e);
				if (data != null) {
					if (isExpired(e)) {
						DataMemoryCacheProvider.remove(key);
						flg = getFromDb(key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(data);
						flg = true;
					}
					
				}else{
					flg = getFromDb(key);
				}
			}else{
				flg = getFromDb(key);
			}
		} catch (Exception e) {
			UleLog.excaption(e);
			flg = getFromDb(key);
		}
		// True only when Complete has already received cached data.
		return flg;
	}

	@Override
	protected void saveToCache(long expired, httptaskresult data) {
		super.saveToCache(expired, data);
		this.saveToDb(expired, data);
	}
	
	@Override
	protected void setCacheByProperties(){
		Properties pps = new Properties();
		InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)pps.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The property is keyed by fully qualified class name. A missing resource leaves the
		// Properties empty, so the default applies.
		this.cache = pps.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
