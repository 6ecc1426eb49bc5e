/*
 * Runs the logistics request as a background HTTP task whose events come back on a Handler and are
 * forwarded to the inherited Start, Progress, Complete and Error callbacks. getCache tries the
 * memory cache, then the database cache, checking expiry at each step, and copies a database hit
 * back into memory; saveToCache writes both levels. Failed requests are retried after a delay
 * through the same Handler while retries remain.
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
import com.norvavel.ule.api.service.ShoppingGetLogisticsService;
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

public class AsyncShoppingGetLogisticsService extends
		ShoppingGetLogisticsService {

	private static final String TAG = "AsyncShoppingGetLogisticsService";

	public AsyncShoppingGetLogisticsService(String _apikey, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String expresscompany,
			String expresscode, String shopordercode, String ordercode,
			String isall) {
		super(_apikey, appInfo, userInfo, deviceInfo, expresscompany,
				expresscode, shopordercode, ordercode, isall);

	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the service; that thread must have one.
	 */
	Handler taskHandler = new Handler() {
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

	/**
	 * arg1 picks the callback: 2 start, 3 progress, 4 error, 5 complete; any other value is
	 * dropped, and msg.obj must be an httptaskresult or the cast fails.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult returnval = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(returnval);
			break;
		case 5:
			Complete(returnval);
			break;
		case 4:
			Error(returnval);
			break;
		case 3:
			Progress(returnval);
			break;
		}
	}

	@Override
	protected void setCacheByProperties() {
		// Looks up the uleapi.properties entry named after the runtime class, so each subclass
		// reads its own; with no entry the default 0#-1#0 applies.
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			p.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// 用自己的类名对应的缓存配置
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");
	}

	@Override
	protected boolean getCache(String _config) {
		// The first key of the memory map goes to isExpired, the same role getFromDb gives the
		// stored expiry. An expired entry is evicted, and a missing map, a null result or an
		// exception all fall through to the database.
		try {
			HashMap<String, httptaskresult> m = DataMemoryCacheProvider
					.get(_config);
			if (m != null) {
				String key = m.keySet().iterator().next();
				httptaskresult result = m.get(key);
				if (result != null) {
					if (isExpired(key)) {
						DataMemoryCacheProvider.remove(_config);
						return this.getFromDb(_config);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return this.getFromDb(_config);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult m) {
		super.saveToCache(expired, m);
		saveToDb(expired, m);
	}

	// 从数据库取缓存
	private boolean getFromDb(String _config) {
		// An expired row is deleted and false returned. A live row is delivered and copied into
		// memory with its original expiry through super.saveToCache, so it is not written back to
		// the database.
		CacheDatabaseObj obj = DataDbCacheProvider.get(_config);
		if (obj != null) {

			httptaskresult result = new httptaskresult(config, obj.data);
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			if (isExpired(String.valueOf(obj.expired))) {
				// 已过期, 删除
				DataDbCacheProvider.remove(_config);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				super.saveToCache(obj.expired, result);
				return true;
			}
		}
		return false;
	}

	// 缓存到db
	private void saveToDb(long expired, httptaskresult m) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Response must be a String or this cast throws ClassCastException.
		obj.data = (String) m.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = m.responseCode;
		obj.msg = m.Message;
		obj.length = m.contentLength;
		obj.type = m.contentType;
		obj.encode = m.contentEncode;
		// With myExpired set the existing row is updated; otherwise a new row is put.
		if (myExpired)
			DataDbCacheProvider.update(obj);
		else
			DataDbCacheProvider.put(obj);
	}

	@Override
	public void Error(final httptaskresult result) {
		// Each retry uses one from _count and a one-shot Timer that, after _delay milliseconds,
		// only posts 2046, so getData runs on the Handler's thread. Failure is reported once
		// retries end, but not while myExpired is set.
		if (_retryAble && _count > 0) {
			_count--;
			new Timer().schedule(new TimerTask() {
				public void run() {
					try {
						Message message = taskHandler.obtainMessage(2046);
						taskHandler.sendMessage(message);

					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			}, _delay);
		} else if (serviceLinstner != null && !myExpired)
			serviceLinstner.Failure(result);
	}

	public Handler GetHttpTaskHandler() {
		return this.taskHandler;
	}

	@Override
	protected void execute(final Configitem config) {
		try {
			// An httptaskException while creating the task is only logged, so neither Error nor a
			// retry follows.
			runablehttptask4ule runable = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			runable.start();
		} catch (httptaskException es) {
			UleLog.excaption(es);
		}
	}
}
