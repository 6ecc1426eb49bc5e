/*
 * Fetches two-dimension-code shopping data for ShoppingTwoDimensionCodeService through a
 * runablehttptask4ule whose events come back as Handler messages. The task handler hands event
 * messages to OnHttpTaskEvent, which dispatches them to Error, Complete, Progress or Start.
 * getCache answers from the memory cache first, then the database cache, and saveToCache writes to
 * both. Error spends one of _count retries by scheduling a timer task after _delay, and that task
 * posts back to the handler so it can call getData again.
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
import com.norvavel.ule.api.service.ShoppingTwoDimensionCodeService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;

public class AsyncShoppingTwoDimensionCodeService extends
		ShoppingTwoDimensionCodeService {
	private static final String TAG = "AsyncShoppingTwoDimensionCodeService";

	/**
	 * This is built in the field initializer with the no-argument Handler constructor, so it binds
	 * to the Looper of the thread that constructs the service. Every event and retry message is
	 * handled on that thread.
	 */
	Handler httpTaskHandler = new AsyncShoppingTwoDimensionCodeTaskHandler(
			this);

	public AsyncShoppingTwoDimensionCodeService(String api, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String userId,
			String sessionId, String goodsId, String buyNum) {
		super(api, appInfo, userInfo, deviceInfo, userId, sessionId, goodsId,
				buyNum);

	}

	// arg1 carries the http task state: 2 start, 3 progress, 4 error, 5 complete
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult hr = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 4:
			Error(hr);
			break;
		case 5:
			Complete(hr);
			break;
		case 3:
			Progress(hr);
			break;
		case 2:
			Start(hr);
			break;
		}

	}

	/**
	 * Returns true only when a database row exists, has not expired and has been delivered through
	 * Complete. An expired row is deleted and the method returns false, the same as on a miss.
	 */
	private boolean getFromDb(String key) {

		boolean bret = false;

		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult hr = new httptaskresult(config, obj.data);
			hr.contentEncode = obj.encode;
			hr.contentLength = obj.length;
			hr.contentType = obj.type;
			hr.responseCode = obj.ret_code;
			hr.Message = obj.msg;
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {

				UleLog.info(TAG, "GET data from database cache");
				Complete(hr);
				// This calls the parent's saveToCache, not this class's override, so a database
				// hit refills only the memory cache and is not written back to the database.
				super.saveToCache(obj.expired, hr);
				bret = true;
			}
		}
		return bret;
	}

	private void saveToDb(long expired, httptaskresult hr) {

		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) hr.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = hr.responseCode;
		obj.msg = hr.Message;
		obj.length = hr.contentLength;
		obj.type = hr.contentType;
		obj.encode = hr.contentEncode;
		// When myExpired is set, the existing row is updated in place; otherwise a new row is
		// inserted. hr.Response must be a String, or the cast above throws.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult hr) {
		// With _count at 3, the first three failures each schedule a retry after _delay and the
		// fourth failure reaches Failure. With retries turned off, the failure is reported at
		// once.
		if (this._retryAble && this._count > 0) {
			this._count--;
			Timer timer = new Timer();
			timer.schedule(new AsyncShoppingTwoDimensionCodeRetryTask(this),
					_delay);
		} else if (serviceLinstener != null) {
			serviceLinstener.Failure(hr);
		}
	}

	public Handler GetHttpTaskHandler() {

		return httpTaskHandler;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule task = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);

			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {

		try {
			HashMap<String, httptaskresult> list = DataMemoryCacheProvider
					.get(key);
			if (list != null) {

				// The memory entry maps an expiry value, which is passed to isExpired, to the
				// result, and only the first key is read. An empty map throws here; the exception
				// is caught below and the lookup falls through to the database.
				String value = list.keySet().iterator().next();

				httptaskresult result = (httptaskresult) list.get(value);
				if (result != null) {

					if (isExpired(value)) {
						// 移除内存缓存
						DataMemoryCacheProvider.remove(key);
						// 获取数据库缓存
						return getFromDb(key);
					} else {

						UleLog.info(TAG, "GET data from memory cache");

						Complete(result);
						return true;
					}

				}
			}

		} catch (Exception ec) {
			UleLog.excaption(ec);
		}
		// Reached on a missing memory entry, a null result or a caught exception.
		return getFromDb(key);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult hr) {

		super.saveToCache(expired, hr);
		saveToDb(expired, hr);
	}
}
