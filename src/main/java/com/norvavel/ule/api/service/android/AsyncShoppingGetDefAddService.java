/*
 * Serves one request asynchronously on Android with a two-level cache: getCache checks a memory
 * entry, then a database row, and saveToCache writes both. execute starts a runablehttptask4ule
 * that reports back through the Handler _hd, and message 100 is dispatched by arg1 to Start,
 * Progress, Error or Complete. Error spends the inherited budget _count, posting message 2046
 * after _delay milliseconds so getData runs again, and reports Failure once retries are used up.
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
import com.norvavel.ule.api.service.ShoppingGetDefAddService;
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

public class AsyncShoppingGetDefAddService extends ShoppingGetDefAddService {

	private static final String TAG = "AsyncShoppingGetDefAddService";

	public AsyncShoppingGetDefAddService(String URL, AppInfo appInf,
			UserInfo userIn, DeviceInfo deviceIn, String accessToken,
			String accessKey, String accessSecret, String signature) {
		super(URL, appInf, userIn, deviceIn, accessToken, accessKey,
				accessSecret, signature);

	}

	/**
	 * Built with no Looper argument, so it binds to the constructing thread's Looper; retries and
	 * callbacks run there, and construction fails on a thread that has none.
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
	 * An expired row is deleted and false returned. A live row goes to Complete, then back into
	 * memory through super.saveToCache, which bypasses this class's override so the database is
	 * not written again.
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

	/**
	 * The Response cast throws unless it is a String. myExpired chooses update of the existing row
	 * over put of a new one.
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
		if (myExpired) {
			DataDbCacheProvider.update(dbObj);
		} else {
			DataDbCacheProvider.put(dbObj);
		}
	}

	@Override
	public void Error(httptaskresult result) {

		// Example: _count at 2 gives two retries, leaving 1 then 0; the third error takes the
		// failure branch.
		if (_retryAble && _count > 0) {
			_count--;
			// The TimerTask runs on the Timer's thread, so it only posts to _hd and getData runs
			// on the handler's thread.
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
			// Failure is withheld while myExpired is set.
			if (serviceLinstener != null && !myExpired) {
				serviceLinstener.Failure(result);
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
		// Only the first map key is read and passed to isExpired. An expired entry is evicted
		// before the database fallback; a null map, a null result or any exception also ends in
		// getFromDb.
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
		// A missing or unreadable resource leaves no entry, so getProperty returns the default
		// unless this class name is a key.
		cache = p.getProperty(getClass().getName(), "0#-1#0");
	}
}
