/*
 * Android version of the coupon-validity check that runs the request on a background task and
 * receives its events through a Handler on the constructing thread. OnHttpTaskEvent sends start,
 * progress, error and completed events to the callbacks. getCache serves a result from memory,
 * then from the database, and removes stale entries at each level. saveToCache stores new
 * responses in both. Errors are retried after _delay until _count runs out, and each retry posts a
 * message that calls getData again.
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
import com.norvavel.ule.api.service.ShoppingCheckCouponIsValidService;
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

public class AsyncShoppingCheckCouponIsValidService extends
		ShoppingCheckCouponIsValidService {

	private static final String TAG = "AsyncShoppingCheckCouponIsValidService";

	/**
	 * The no-argument Handler uses the constructing thread's Looper. 2046 triggers a retry of
	 * getData, and 100 carries HTTP task events for OnHttpTaskEvent.
	 */
	Handler _hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		};
	};

	public AsyncShoppingCheckCouponIsValidService(String deviceId, AppInfo info,
			UserInfo userInfo, DeviceInfo deviceInfo, String couponCode,
			String pwd, String validDate, String partnerTxId, String amtIdList) {
		// Always targets the coupon-check URL from ConstData, so callers supply only the request
		// fields.
		super(ConstData.API_URL_checkCouponValid, deviceId, info, userInfo,
				deviceInfo, couponCode, pwd, validDate, partnerTxId,
				amtIdList);
	}

	/**
	 * Reads msg.obj as an httptaskresult. arg1 values outside the four listed cases are dropped
	 * silently.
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
	 * Rebuilds a result from the stored row. A live row is delivered through Complete and copied
	 * back into memory, and the method returns true. An expired row is removed, and the method
	 * returns false.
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
				// Uses super to refill only the memory cache, so the row that was just read is not
				// written back to the database.
				super.saveToCache(cacheObj.expired, re);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the key field as the row key, and casts re.Response to String, so a non-String response
	 * fails here.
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
		
		// myExpired selects update of the existing row over insert.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult re) {
		// Example: with _count at 1, one error decrements it to 0 and schedules a retry, and the
		// next error goes to the failure branch.
		if (_retryAble && _count > 0) {
			_count--;

			// A new Timer per retry fires once after _delay. Posting 2046 moves the retry onto the
			// handler's thread.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			timer.schedule(task, _delay);
		} else {
			// The listener is told of failure only when retries are off or used up, and not while
			// myExpired is set.
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(re);
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			// The task receives this service's handler, so its events return through
			// OnHttpTaskEvent. A construction or start failure is only printed.
			new runablehttptask4ule(this.getExcecutor(), this
					.GetHttpTaskHandler(), config).start();
		} catch (httptaskException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected boolean getCache(String url) {
		try {
			HashMap<String, httptaskresult> cache = (HashMap<String, httptaskresult>) DataMemoryCacheProvider
					.get(url);
			if (cache != null) {
				// The memory entry maps an expiry string to a result, and only the first key is
				// read. An empty map throws here, and the catch then falls through to the database
				// lookup.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Also reached when the memory entry is missing, null or threw during lookup.
		return getFromDb(url);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult re) {
		// The memory cache is updated first, through the superclass.
		super.saveToCache(expired, re);

		// Save data to Database
		saveToDb(expired, re);
	}

	@Override
	protected void setCacheByProperties() {
		Properties maps = new Properties();
		InputStream is = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			maps.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Looks up this class's full name in the bundled properties and uses the default string
		// when there is no entry.
		cache = maps.getProperty(this.getClass().getName(), "0#" + (-1) + "#0");
	}

}
