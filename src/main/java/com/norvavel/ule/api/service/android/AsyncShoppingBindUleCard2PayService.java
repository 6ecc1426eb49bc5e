/*
 * Adds Android execution, delayed retry and memory-plus-database caching to the inherited service,
 * which is built with a fixed endpoint constant plus the caller's URL. getCache is tried first and
 * answers through Complete when an unexpired entry exists in memory or in the database. Otherwise
 * execute starts an HTTP task that reports through the Handler _hd, which dispatches to Start,
 * Progress, Complete or Error. Error schedules a retry through _hd while retries remain, then
 * reports failure unless myExpired is set.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingBindUleCard2PayService;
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

public class AsyncShoppingBindUleCard2PayService extends
		ShoppingBindUleCard2PayService {
	private static final String TAG = "AsyncShoppingBindUleCard2PayService";

	public AsyncShoppingBindUleCard2PayService(String api_url,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String order_amt, String uleCardBinId, String return_url,
			String tran_order_id, String tran_id) {
		// The parent receives ConstData.API_URL_UleBindCard2Pay ahead of api_url, so both are
		// passed on.
		super(ConstData.API_URL_UleBindCard2Pay, api_url, appInfo, userInfo,
				deviceInfo, order_amt, uleCardBinId, return_url, tran_order_id,
				tran_id);
	}

	/**
	 * The no-argument Handler uses the Looper of the constructing thread, where retries and task
	 * events then run. 2046 is the retry signal from Error, 100 a task event, and other codes are
	 * ignored. Exceptions are only printed.
	 */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// retry request
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 100) {
				// result of the running task
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 * arg1 chooses the callback: 2 Start, 3 Progress, 5 Complete, 4 Error; other values do
	 * nothing.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;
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
			return;
		}
	}

	/**
	 * True means the response was served from an unexpired row through Complete and copied back
	 * into memory. An expired row is deleted, and a missing or expired row returns false so a
	 * request is made.
	 */
	private boolean getFromDb(String cache_key) {
		CacheDatabaseObj dbobj = DataDbCacheProvider.get(cache_key);
		if (dbobj != null) {
			httptaskresult result = new httptaskresult(config, dbobj.data);
			result.contentEncode = dbobj.encode;
			result.contentLength = dbobj.length;
			result.contentType = dbobj.type;
			result.responseCode = dbobj.ret_code;
			result.Message = dbobj.msg;
			// The long expiry is turned into text for isExpired, e.g. 12345 becomes "12345".
			if (isExpired((new StringBuilder()).append(dbobj.expired)
					.toString())) {
				DataDbCacheProvider.remove(cache_key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				super.saveToCache(dbobj.expired, result);
				return true;
			}
		}
		return false;
	}

	/**
	 * The row uses the field key; myExpired true means the existing row is updated, false means a
	 * new row is put.
	 */
	private void saveToDb(long _expired, httptaskresult result) {
		CacheDatabaseObj dbobj = new CacheDatabaseObj();
		dbobj.data = (String) result.Response;
		dbobj.key = key;
		dbobj.expired = _expired;
		dbobj.ret_code = result.responseCode;
		dbobj.msg = result.Message;
		dbobj.length = result.contentLength;
		dbobj.type = result.contentType;
		dbobj.encode = result.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(dbobj);
		} else {
			DataDbCacheProvider.put(dbobj);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		// Example: _count 3 allows three delayed retries, and the fourth failure is reported.
		if (_retryAble && _count > 0) {
			_count--;
			// Each retry creates a Timer whose task only posts 2046, moving getData back onto the
			// Handler's thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, _delay);
		} else {
			if (serviceLinstener != null) {
				// While myExpired is true, the failure is not passed to the listener.
				if (!myExpired) {
					serviceLinstener.Failure(result);
				}
			}
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			// The task receives _hd, so its events return through handleMessage.
			runablehttptask4ule task = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean getCache(String cache_key) {

		try {
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider
					.get(cache_key);
			if (map != null) {
				// A memory entry maps an expiry string to a response, and only the first key is
				// read. An empty map throws on next(), and the catch then falls back to the
				// database.
				String expired = map.keySet().iterator().next();
				httptaskresult result = map.get(expired);
				if (result != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(cache_key);
						return getFromDb(cache_key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached for a null map, a null result or an exception.
		return getFromDb(cache_key);
	}

	@Override
	protected void saveToCache(long _expired, httptaskresult result) {
		// The memory layer is written first, then the database row, both with the same expiry.
		super.saveToCache(_expired, result);
		saveToDb(_expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		InputStream is = getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			p.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The setting is keyed by the fully qualified class name and defaults to "0#-1#0". A
		// failed load is only printed, and whatever was read before it stays.
		cache = p.getProperty(getClass().getName(), "0#-1#0");
	}

}
