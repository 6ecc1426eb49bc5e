/*
 * Runs the card bind-pay request with the API URL fixed to ConstData.API_URL_uleCardBindPay. The
 * constructor forwards the card number, verify code, password and sign to
 * ShoppingUleCardBindPayService. execute starts a runablehttptask4ule whose events return through
 * httpTaskHandler to OnHttpTaskEvent, which dispatches to Error, Complete, Progress or Start.
 * Results are served from the memory cache, then the database cache, and saveToCache fills both.
 * Failures are retried on a Timer until _count runs out, and the cache setting is read from a
 * bundled properties file.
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
import com.norvavel.ule.api.service.ShoppingUleCardBindPayService;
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

public class AsyncShoppingUleCardBindPayService extends
		ShoppingUleCardBindPayService {

	private static final String TAG = "AsyncShoppingListOrdersConfirmService";
	/**
	 * This handler binds to the Looper of the thread that constructs the service, so
	 * OnHttpTaskEvent and the retries run on that thread.
	 */
	Handler httpTaskHandler = new AsyncShoppingUleCardBindPayTaskHandler(this);

	public AsyncShoppingUleCardBindPayService(String api, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String appversion,
			String timespan, String verify, String uleCardNo, String verifyCode,
			String password, String sign) {
		super(ConstData.API_URL_uleCardBindPay, api, appInfo, userInfo,
				deviceInfo, appversion, timespan, verify, uleCardNo,
				verifyCode, password, sign);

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
	 * Returns true only for a live database row, which is passed to Complete and copied into the
	 * memory cache only, through the parent's saveToCache. An expired row is deleted and the
	 * method returns false.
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
		// When myExpired is set, the stored row is updated; otherwise a new row is inserted.
		// Response must be a String for the cast above.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult hr) {
		// With _count at 2, the first two failures each schedule a retry after _delay. The third
		// failure reaches Failure, but only when a listener exists and myExpired is false.
		if (this._retryAble && this._count > 0) {
			this._count--;
			Timer timer = new Timer();
			timer.schedule(new AsyncShoppingUleCardBindPayRetryTask(this),
					_delay);
		} else if (serviceLinstener != null && !myExpired) {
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
			e.printStackTrace();
		}
	}

	@Override
	protected boolean getCache(String key) {

		try {
			HashMap<String, httptaskresult> list = DataMemoryCacheProvider
					.get(key);
			if (list != null) {

				// The memory entry's first key holds the expiry value checked by isExpired. If the
				// map is empty, the thrown exception is caught and the lookup falls back to the
				// database.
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
			ec.printStackTrace();
		}
		// Used on a missing memory entry, a null result or a caught exception.
		return getFromDb(key);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult hr) {

		super.saveToCache(expired, hr);
		saveToDb(expired, hr);
	}

	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		// The properties resource is loaded from the classpath. If loading throws an IOException,
		// the exception is printed and the default below applies.
		InputStream inputStream = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			p.load(inputStream);

		} catch (IOException e) {

			e.printStackTrace();
		}

		// The runtime class name is used as the property key, and when that key has no entry the
		// default string becomes the cache setting.
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
