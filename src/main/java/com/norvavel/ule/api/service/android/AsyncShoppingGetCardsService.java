/*
 * Layers an Android Handler, a memory cache backed by a database cache, and delayed retries over
 * the inherited service. Results move from the task through _hd and OnHttpTaskEvent into Start,
 * Progress, Complete or Error. Cache hits call Complete directly and make getCache return true.
 * Memory entries are maps from an expiry string to the result, while database rows store the
 * expiry as a long.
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
import com.norvavel.ule.api.service.ShoppingGetCardsService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingGetCardsService extends ShoppingGetCardsService {
	private static final String TAG = "AsyncShoppingGetCardsService";

	/**
	 * Tied to the Looper of the constructing thread, so retries fired from Timer threads still run
	 * getData on that thread.
	 */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) {
				try {
					// 重试
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}

		}
	};

	public AsyncShoppingGetCardsService(String url, AppInfo appinfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String clmID,
			String marketID, String baseInfo, String userID, String status) {
		super(url, appinfo, userInfo, deviceInfo, clmID, marketID, baseInfo,
				userID, status);
	}

	/**
	 * msg.obj must be an httptaskresult. arg1 values 2, 3, 4 and 5 select Start, Progress, Error
	 * and Complete, and other values do nothing.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult tsk = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 4:
			Error(tsk);
			break;
		case 3:
			Progress(tsk);
			break;
		case 2:
			Start(tsk);
			break;
		case 5:
			Complete(tsk);
			break;
		}
	}

	// 从本地db cache中获取数据
	private boolean getFromDb(String key) {
		boolean cacheExists = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult tsk = new httptaskresult(config, obj.data);
			tsk.contentEncode = obj.encode;
			tsk.contentLength = obj.length;
			tsk.contentType = obj.type;
			tsk.responseCode = obj.ret_code;
			tsk.Message = obj.msg;
			// 获取数据后判断是否过期
			if (this.isExpired(obj.expired + "")) {
				// 过期则继续从网络中加载
				// 否则取缓存数据
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// A fresh database row is returned through Complete and then copied back into
				// memory with its original expiry, through super so the row is not saved again.
				Complete(tsk);
				// save data to memory cache again in order to
				// update expired-time in key
				super.saveToCache(obj.expired, tsk);
				cacheExists = true;
			}
		}
		return cacheExists;
	}

	// 保存至db cache
	private void saveToDb(long expired, httptaskresult tsk) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// A Response that is not a String makes this cast throw.
		obj.data = (String) tsk.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = tsk.responseCode;
		obj.msg = tsk.Message;
		obj.length = tsk.contentLength;
		obj.type = tsk.contentType;
		obj.encode = tsk.contentEncode;

		// myExpired chooses update of the existing row over put of a new one.
		if (this.myExpired)
			DataDbCacheProvider.update(obj);
		else
			DataDbCacheProvider.put(obj);
	}

	@Override
	public void Error(httptaskresult tsk) {
		// Each failure with _retryAble set and _count above zero uses up one retry. For example,
		// _count 1 allows one more attempt, then the next failure reaches the listener branch.
		if (this._retryAble && this._count > 0) {
			this._count--;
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
			timer.schedule(task, this._delay);
		} else {
			// No Failure is sent when the listener is null or myExpired is true.
			if (this.serviceLinstener != null)
				// 如果数据已缓存，本次并未获取到最新的数据，不返回错误
				if (!this.myExpired)
					this.serviceLinstener.Failure(tsk);
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule task = new runablehttptask4ule(
					getExcecutor(), this.GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected boolean getCache(String key) {
		try {
			// 取内存cache
			HashMap obj = (HashMap) DataMemoryCacheProvider.get(key);
			if (obj != null) {
				// The expiry string is the map's first key. A map with no keys throws here and the
				// catch falls back to the database.
				String exp = (String) obj.keySet().iterator().next();
				httptaskresult tsk = (httptaskresult) obj.get(exp);
				if (tsk != null) {
					// 获取数据后判断是否过期
					if (this.isExpired(exp)) {
						// 过期则继续从数据库中加载
						// 否则取缓存数据
						DataMemoryCacheProvider.remove(key);
						return this.getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(tsk);
						return true;
					}
				}
			}
		} catch (Exception ex) {
			UleLog.excaption(ex);
		}
		// Also reached after a logged exception, so the database is still consulted.
		return this.getFromDb(key);
	}

	@Override
	protected void saveToCache(long expiredTime, httptaskresult tsk) {
		// 加入内存cache
		super.saveToCache(expiredTime, tsk);
		// 加入数据库cache
		this.saveToDb(expiredTime, tsk);
	}

	@Override
	protected void setCacheByProperties() {
		// The properties stay empty when the resource is missing or unreadable, which yields the
		// default "0#-1#0" for this class name.
		java.util.Properties prop = new java.util.Properties();
		InputStream is = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			if (is != null)
				prop.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// 以目前的类名为key
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
