/*
 * Wraps the inherited request in Android execution, timed retry and a cache that checks memory
 * before a database table. getCache calls Complete when either layer holds an unexpired entry;
 * otherwise execute starts a background HTTP task whose events reach the Handler _hd. _hd routes
 * them to Start, Progress, Complete or Error. Error either posts a delayed retry back to _hd or
 * reports the failure to the listener.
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
import com.norvavel.ule.api.service.ShoppingBindPayCodeNewService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingBindPayCodeNewService extends
		ShoppingBindPayCodeNewService {
	private static final String TAG = "AsyncShoppingBindPayCodeNewService";
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so getData retries and
	 * task events run on that thread. Code 2046 comes from Error's timer, 100 from the task, and
	 * others are ignored.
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
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				// result of the running task
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 * arg1 maps 2 to Start, 3 to Progress, 5 to Complete and 4 to Error; unknown values are
	 * ignored. msg.obj is cast to httptaskresult without a check.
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
	 * An unexpired row is replayed through Complete and pushed back into memory via
	 * super.saveToCache, so the memory layer is refilled without rewriting the row. An expired row
	 * is removed and false makes the caller fetch.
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
			// Expiry is a long in the row but isExpired expects text, e.g. 12345 becomes "12345".
			if (isExpired(String.valueOf(dbobj.expired))) {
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
	 * The row is stored under the field key; when myExpired is true the existing row is updated,
	 * otherwise a new one is put.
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
		if (myExpired)
			DataDbCacheProvider.update(dbobj);
		else
			DataDbCacheProvider.put(dbobj);
	}

	@Override
	public void Error(httptaskresult result) {
		// Example: with _count at 1, the first failure schedules one retry and leaves 0, so the
		// next failure goes to the listener.
		if (_retryAble && _count > 0) {
			_count--;
			// A new Timer per retry; its task only posts 2046 so that getData does not run on the
			// timer thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			}, _delay);
		} else if (serviceLinstener != null)
			serviceLinstener.Failure(result);
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			// Passing _hd routes the task's events back to handleMessage.
			runablehttptask4ule task = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String cache_key) {
		try {
			HashMap map = DataMemoryCacheProvider.get(cache_key);
			if (map != null) {
				// Memory entries map an expiry string to a response, and only the first key is
				// examined. An empty map throws from next(), which the catch turns into a database
				// lookup.
				String exp1 = (String) map.keySet().iterator().next();
				httptaskresult result = (httptaskresult) map.get(exp1);
				if (result != null)
					if (isExpired(exp1)) {
						DataMemoryCacheProvider.remove(cache_key);
						return getFromDb(cache_key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		// Used when memory gave no usable entry: a null map, a null result or an exception.
		return getFromDb(cache_key);
	}

	@Override
	protected void saveToCache(long _expired, httptaskresult result) {
		// Both layers receive the same expiry: memory through super, then the database row.
		super.saveToCache(_expired, result);
		saveToDb(_expired, result);
	}

	public AsyncShoppingBindPayCodeNewService(String api_url,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String pay_method, String bank_code, String order_amt,
			String order_id, String return_url, String card_id,
			String bind_id, String currency, String tran_id, String merid) {
		super(api_url, appInfo, userInfo, deviceInfo, pay_method, bank_code,
				order_amt, order_id, return_url, card_id, bind_id, currency,
				tran_id, merid);
	}

}
