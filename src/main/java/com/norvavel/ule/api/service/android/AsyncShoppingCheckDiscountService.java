/*
 * Android version of the discount check that runs its request on a background task and routes the
 * task's events through a Handler back to the callbacks. getCache tries the memory cache and then
 * the database, and drops expired entries before falling back. saveToCache writes a fresh result
 * to both stores. A failed request is retried after _delay while _count allows, and each retry
 * posts a message to the handler that runs getData again.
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
import com.norvavel.ule.api.service.ShoppingCheckDiscountService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingCheckDiscountService extends
		ShoppingCheckDiscountService {

	private static final String TAG = "AsyncShoppingCheckDiscountService";

	/**
	 * Bound to the constructing thread's Looper. 2046 is the retry message from Error, and 100 is
	 * an HTTP task event.
	 */
	Handler _hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) {
				try {
					// A failing retry is logged instead of being thrown out of the handler.
					getData();
				}
				catch (Exception ex) {
					UleLog.excaption(ex);
				}
			}
			else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		};
	};

	public AsyncShoppingCheckDiscountService(String strToken, String strUrl,
			AppInfo info, UserInfo userInfo, DeviceInfo deviceInfo,
			String strOrderAmt, String strCurrencyCode, String strAmtIdList,
			String strProductIdList, String strIncludes) {
		super(strToken, strUrl, info, userInfo, deviceInfo, strOrderAmt, strCurrencyCode, strAmtIdList, strProductIdList, strIncludes);	
	}

	/**
	 * Expects msg.obj to be an httptaskresult, and ignores unlisted arg1 values.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult re = (httptaskresult) msg.obj;
		// arg1: 2 start, 3 progress, 4 error, 5 completed
		switch (msg.arg1) {
		case 2:
			Start(re);
			break;
		case 5:
			Complete(re);
			break;
		case 4:
			Error(re);
			break;
		case 3:
			Progress(re);
			break;
		}
	}

	/**
	 * Returns true only after delivering a non-expired database row through Complete. Expired rows
	 * are removed, and the method returns false so the caller must fetch.
	 */
	private boolean getFromDb(String key) {
		CacheDatabaseObj cacheObj = DataDbCacheProvider.get(key);
		if (cacheObj != null) {
			httptaskresult re = new httptaskresult(config, cacheObj.data);
			re.contentEncode = cacheObj.encode;
			re.contentLength = cacheObj.length;
			re.contentType = cacheObj.type;
			re.responseCode = cacheObj.ret_code;
			re.Message = cacheObj.msg;
			if (isExpired(String.valueOf(cacheObj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(re);
				// The superclass call refills memory only; this class's own saveToCache would
				// rewrite the database row as well.
				super.saveToCache(cacheObj.expired, re);
				return true;
			}
		}
		return false;
	}

	/**
	 * Keyed by the key field, and requires re.Response to be a String or null because of the cast.
	 */
	private void saveToDb(long expired, httptaskresult re) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) re.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = re.responseCode;
		obj.msg = re.Message;
		obj.length = re.contentLength;
		obj.type = re.contentType;
		obj.encode = re.contentEncode;

		// Updates the existing row when myExpired is set, and otherwise inserts a new one.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult re) {
		// With _count at 3, three errors each schedule a retry, and the fourth reports failure.
		if (_retryAble && _count > 0) {
			_count--;

			// One Timer per retry. Its task posts to _hd so the retried getData runs on the
			// handler's thread.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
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
			// Unlike the delay branch, this reports failure whenever a listener is set, without
			// checking myExpired.
			if (serviceLinstener != null)
				serviceLinstener.Failure(re);
		}
	}
	
	public Handler GetHttpTaskHandler() {
		return _hd;
	}
	
	@Override
	protected void execute(Configitem config) {
		try {
			// A failure to create or start the task is only logged, so no callback follows.
			new runablehttptask4ule(this.getExcecutor(), this
					.GetHttpTaskHandler(), config).start();
		} catch (httptaskException ex) {
			UleLog.excaption(ex);
		}
	}

	@Override
	protected boolean getCache(String url) {
		try {
			HashMap<String, httptaskresult> cache = (HashMap<String, httptaskresult>) DataMemoryCacheProvider
					.get(url);
			
			if (cache != null) {
				// Only the first key of the memory map is read as the expiry string. An empty map
				// throws, and the catch leads to the database lookup.
				String expired = cache.keySet().iterator().next();
				httptaskresult re = cache.get(expired);
				if (re != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(url);
						return getFromDb(url);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(re);
					return true;
				}
			}
		}
		catch (Exception e) {
			UleLog.excaption(e);
		}
		
		// Fallback for a missing, null or failing memory entry.
		return getFromDb(url);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult re) {
		// Memory first, then the database row.
		super.saveToCache(expired, re);
		saveToDb(expired, re);
	}
}
