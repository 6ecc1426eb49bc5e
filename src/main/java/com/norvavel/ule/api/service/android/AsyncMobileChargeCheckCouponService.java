/*
 * Checks a mobile recharge coupon asynchronously, adding a two-level response cache and timed
 * retries to MobileChargeCheckCouponService. execute passes the inherited executor and _hd to a
 * runablehttptask4ule. On _hd, message 100 is dispatched by arg1 to Start, Progress, Error or
 * Complete, and message 2046 runs getData again. getCache tries memory and then the database,
 * calling Complete directly on a hit, while saveToCache writes to both levels. Error either
 * schedules a retry through _hd or, once retries are used up, reports Failure.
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
import com.norvavel.ule.api.service.MobileChargeCheckCouponService;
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

/**
 * 手机充值优惠券校验服务
 *
 */
public class AsyncMobileChargeCheckCouponService extends MobileChargeCheckCouponService {
	private static final String TAG = "AsyncMobileChargeCheckCouponService";

	public AsyncMobileChargeCheckCouponService(String merchantCode, AppInfo appInfo, UserInfo userInfo,
                                               DeviceInfo deviceInfo, String deviceToken, String apiVersion, String signCode, String merchantOrderNo, String langType) {
		super(merchantCode, appInfo, userInfo, deviceInfo, deviceToken, apiVersion, signCode, merchantOrderNo, langType);
	}

	/**
	 * Messages are handled on the thread that built the service, so a retry posted from a Timer
	 * thread runs getData on that thread.
	 */
	Handler _hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2046) {// 重试
				try {
					getData();
				} catch (Exception ex) {
					UleLog.excaption(ex);
				}
			} else if (msg.what == 100) { // 一般消息处理
				OnHttpTaskEvent(msg);
			}
		}
	};

	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;

		// arg1 selects the step: 2 start, 3 progress, 4 error, 5 complete; any other value is
		// ignored.
		switch (msg.arg1) {
		case 2:
			this.Start(result);
			break;
		case 3:
			this.Progress(result);
			break;
		case 4:
			this.Error(result);
			break;
		case 5:
			this.Complete(result);
			break;
		default:
			break;
		}
	}

	// 根据key从数据库取cache
	private boolean getFromDb(String key) {
		CacheDatabaseObj cacheObj = DataDbCacheProvider.get(key);
		if (cacheObj != null) {
			httptaskresult result = new httptaskresult(config, cacheObj.data);
			result.contentEncode = cacheObj.encode;
			result.contentLength = cacheObj.length;
			result.contentType = cacheObj.type;
			result.responseCode = cacheObj.ret_code;
			result.Message = cacheObj.msg;
			// The long expiry is turned into a string so that one isExpired check serves both this
			// row and the string keys of the memory cache; an expired row is deleted and false is
			// returned.
			if (isExpired(cacheObj.expired + "")) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				// 同时存入内存缓存
				super.saveToCache(cacheObj.expired, result);
				return true;
			}
		}
		return false;
	}

	// 保存cacheObj到数据库中
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj cacheObj = new CacheDatabaseObj();
		cacheObj.data = (String) result.Response;
		cacheObj.key = key;
		cacheObj.expired = expired;
		cacheObj.ret_code = result.responseCode;
		cacheObj.msg = result.Message;
		cacheObj.length = result.contentLength;
		cacheObj.type = result.contentType;
		cacheObj.encode = result.contentEncode;

		// 根据缓存过期更新/保存数据
		if (myExpired) {
			DataDbCacheProvider.update(cacheObj);
		} else {
			DataDbCacheProvider.put(cacheObj);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		// Each error with retries left decrements _count and posts message 2046 after _delay ms.
		// With _count at 2, the first two errors retry and the third reaches the listener, unless
		// myExpired is set.
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			TimerTask tt = new TimerTask() {
				public void run() {
					try {
						Message message;
						message = _hd.obtainMessage(2046);
						_hd.sendMessage(message);
					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			};
			timer.schedule(tt, _delay);
		} else {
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
			runablehttptask4ule task = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException ex) {
			UleLog.excaption(ex);
		}
	}

	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> cacheObj = DataMemoryCacheProvider
					.get(key);
			if (cacheObj != null) {
				// A memory entry maps one expiry string to its result, so only the first key is
				// read; a null result or an exception falls through to the database lookup.
				String expired = cacheObj.keySet().iterator().next();
				httptaskresult result = cacheObj.get(expired);
				if (result != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception ex) {
			UleLog.excaption(ex);
		}

		// 内存中没有可用缓存，取数据库缓存
		return getFromDb(key);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// memory中存储缓存
		super.saveToCache(expired, result);
		// 数据库中存储缓存
		saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		// 从配置文件中取cache的配置内容
		Properties prop = new Properties();
		InputStream in = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			prop.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The property named after this class's full name holds the cache setting; if it is
		// absent, or loading fails with a logged IOException, the default string is used.
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
