/*
 * Creates a mobile recharge order asynchronously, adding a memory and database response cache and
 * timed retries to MobileChargeCreateOrderService. execute passes the inherited executor and _hd
 * to a runablehttptask4ule. On _hd, message 100 is routed by arg1 to Start, Progress, Error or
 * Complete, and message 2046 calls getData again. getCache checks memory and then the database and
 * calls Complete itself on a hit; saveToCache stores a response in both places. Error either
 * schedules a retry or, when no retries remain, passes the result to the listener's Failure.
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
import com.norvavel.ule.api.service.MobileChargeCreateOrderService;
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
 * 手机充值创建订单服务
 *
 */
public class AsyncMobileChargeCreateOrderService extends MobileChargeCreateOrderService {
	private static final String TAG = "AsyncMobileChargeCreateOrderService";

	/**
	 * Forwards all order details to the base class unchanged.
	 */
	public AsyncMobileChargeCreateOrderService(String merchantCode, AppInfo appInfo, UserInfo userInfo,
                                               DeviceInfo deviceInfo, String deviceToken, String apiVersion, String signCode, String merchantOrderNo,
                                               String uleUserLoginName, String denomination, String merchantRemark, String notifyUrl, String langType) {
		super(merchantCode, appInfo, userInfo, deviceInfo, deviceToken, apiVersion, signCode, merchantOrderNo,
				uleUserLoginName, denomination, merchantRemark, notifyUrl, langType);
	}

	/**
	 * Same as the shorter constructor, plus rechargeMobile passed to the base class.
	 */
	public AsyncMobileChargeCreateOrderService(String merchantCode, AppInfo appInfo, UserInfo userInfo,
                                               DeviceInfo deviceInfo, String deviceToken, String apiVersion, String signCode, String merchantOrderNo,
                                               String uleUserLoginName, String denomination, String merchantRemark, String notifyUrl, String langType,
                                               String rechargeMobile) {
		super(merchantCode, appInfo, userInfo, deviceInfo, deviceToken, apiVersion, signCode, merchantOrderNo,
				uleUserLoginName, denomination, merchantRemark, notifyUrl, langType, rechargeMobile);
	}

	/**
	 * Messages run on the thread that created the service, so retries posted from a Timer thread
	 * still call getData on that thread.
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

		// arg1 values map to lifecycle steps: 2 start, 3 progress, 4 error, 5 complete; anything
		// else does nothing.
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
			// Converting the long expiry to a string lets the same isExpired check the database
			// rows and the memory keys; an expired row is removed and the method returns false.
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
		// With retries left, _count drops by one and message 2046 is posted after _delay ms.
		// Starting from _count 3, three errors retry and the fourth goes to Failure. Failure is
		// skipped while myExpired is set.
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
			// A new Timer is made for every retry; its task only posts to _hd and does not call
			// getData itself.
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
				// Each memory entry holds a single expiry-to-result pair, so the first key is
				// taken; a null result, or an exception such as an empty map, drops through to the
				// database lookup.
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
		// Looks up the entry keyed by this class's full name; a missing entry, or a load that
		// fails with a logged IOException, leaves the default string in cache.
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
