/*
 * Fetches post-office data through a background HTTP task, receiving its events on a Handler and
 * passing start, progress, completion and error to the inherited callbacks. The cache setting
 * comes from a properties resource keyed by class name. getCache checks memory, then the database,
 * dropping expired entries and promoting live database rows to memory. saveToCache writes both
 * levels, and errors trigger delayed retries through the Handler until the retry count runs out.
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
import com.norvavel.ule.api.service.ShoppingGetPostOfficeService;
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

public class AsyncShoppingGetPostOfficeService extends
		ShoppingGetPostOfficeService {

	private static final String TAG = "AsyncShoppingGetPostOfficeService";

	public AsyncShoppingGetPostOfficeService(String _apikey, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String method,
			String versionstamps, String cid, String srccode, String descode,
			String zoneid) {
		super(_apikey, appInfo, userInfo, deviceInfo, method, versionstamps,
				cid, srccode, descode, zoneid);

	}

	/**
	 * The no-argument constructor ties it to the constructing thread's Looper; retries and task
	 * events both end up on that thread.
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

	final void OnHttpTaskEvent(Message msg) {
		httptaskresult returnval = (httptaskresult) msg.obj;
		// arg1 maps 2 to Start, 3 to Progress, 4 to Error and 5 to Complete; any other value does
		// nothing.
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
		// Uses getClass(), not this class literal, so a subclass reads its own entry; a missing
		// entry gives 0#-1#0, and an IOException on load is only logged.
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
		// Only the first key of the memory map is examined and passed to isExpired. Expired memory
		// is removed before falling back, and a missing map, a null value or an exception also
		// ends in getFromDb.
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
		// A stale row is removed and false returned, so the caller must fetch. A live row is
		// completed and put back in memory with its stored expiry via super.saveToCache, which
		// skips the database write.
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
		// Throws ClassCastException unless Response is a String.
		obj.data = (String) m.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = m.responseCode;
		obj.msg = m.Message;
		obj.length = m.contentLength;
		obj.type = m.contentType;
		obj.encode = m.contentEncode;
		// myExpired decides between updating the existing row and putting a new one.
		if (myExpired)
			DataDbCacheProvider.update(obj);
		else
			DataDbCacheProvider.put(obj);
	}

	@Override
	public void Error(final httptaskresult result) {
		// While _retryAble holds and _count is above zero, each error spends one retry and
		// schedules a Timer that posts 2046 after _delay milliseconds. Otherwise Failure reaches
		// the listener, except when myExpired is set.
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
		} else if (serviceLinstener != null && !myExpired)
			serviceLinstener.Failure(result);
	}

	public Handler GetHttpTaskHandler() {
		return this.taskHandler;
	}

	@Override
	protected void execute(final Configitem config) {
		try {
			// If the task cannot be created, the httptaskException is logged and no Error callback
			// or retry happens.
			runablehttptask4ule runable = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			runable.start();
		} catch (httptaskException es) {
			UleLog.excaption(es);
		}
	}
}
