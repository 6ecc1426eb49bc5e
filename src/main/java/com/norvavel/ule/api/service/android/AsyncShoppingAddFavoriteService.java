/*
 * Android favorite-adding request for the shopping cart. Task events come back to taskHandler as
 * what 100 messages and are dispatched by arg1 to the base callbacks. Reads check the memory
 * cache, then the database cache, and deliver a hit through Complete. Writes fill both layers. A
 * failed request is retried by posting what 2046 after a delay until _count runs out, and Failure
 * is reported after that.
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
import com.norvavel.ule.api.service.ShoppingAddFavoriteService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 收藏
 * 
 * @see ShoppingAddFavoriteService
 */
public class AsyncShoppingAddFavoriteService extends ShoppingAddFavoriteService {
	/**
	 * taskHandler
	 * 
	 */
	Handler taskHandler = new Handler() {
		// Runs on the Looper of the thread that created the service. Code 2046 reruns getData,
		// code 100 carries task events, and other codes are dropped.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) {
				// 重试请求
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

	private static final String TAG = "AsyncShoppingAddFavoriteService";

	/**
	 * 事件通知
	 * 
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// Expects an httptaskresult in obj. Any arg1 other than 2, 3, 4 or 5 is ignored.
		httptaskresult info = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(info);
			break;
		case 3:
			Progress(info);
			break;
		case 4:
			Error(info);
			break;
		case 5:
			Complete(info);
			break;
		}
	}

	/**
	 * A hit means a database row whose expiry has not passed. It is turned back into a result,
	 * delivered through Complete, and returns true.
	 */
	private boolean getFromDb(String key) {
		boolean flag = false;
		CacheDatabaseObj dbObj = DataDbCacheProvider.get(key);
		if (dbObj != null) {
			httptaskresult myResult = new httptaskresult(
					AsyncShoppingAddFavoriteService.this.config, dbObj.data);
			myResult.contentEncode = dbObj.encode;
			myResult.contentLength = dbObj.length;
			myResult.contentType = dbObj.type;
			myResult.responseCode = dbObj.ret_code;
			myResult.Message = dbObj.msg;
			// The stored long is converted to a string for isExpired. An expired row is removed
			// and the lookup counts as a miss.
			if (isExpired(String.valueOf(dbObj.expired))) {
				DataDbCacheProvider.remove(key);
				return false;
			}
			UleLog.info(TAG, "GET data from database cache");
			Complete(myResult);
			// Using super keeps the refill in memory only, so this class's saveToCache does not
			// write the same row back to the database.
			super.saveToCache(dbObj.expired, myResult);
			flag = true;
		}
		return flag;
	}

	/**
	 * The row uses the key field rather than a parameter. A non-String Response throws
	 * ClassCastException. myExpired selects update instead of put.
	 */
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		// Each error uses one retry. If _count is 1, one retry is scheduled after _delay ms and
		// the next error reports Failure. The timer thread only posts 2046, so getData runs on the
		// handler's thread.
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Message msg = taskHandler
								.obtainMessage(2046);
						taskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);
		} else {
			// Failure is withheld when myExpired is set or when no listener is registered.
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(result);
		}
	}

	public AsyncShoppingAddFavoriteService(String url, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String sessionKey,
			String flag, String classId, String addrId, String goodsId,
			String shopId, String salesId) {
		super(url, appinfo, userinfo, deviceinfo, sessionKey, flag, classId,
				addrId, goodsId, shopId, salesId);
	}

	/**
	 * taskHandler
	 * 
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return taskHandler;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			// A httptaskException thrown on start is only logged, and Error is not called from
			// here.
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config)
					.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean getCache(String key) {
		try {
			// Each memory entry maps an expiry string to the cached result, and only the first key
			// is examined. An empty map throws NoSuchElementException, which is caught below
			// before the database lookup.
			HashMap cacheData = DataMemoryCacheProvider.get(key);
			if (cacheData != null) {
				Iterator mapIterator = cacheData.keySet().iterator();
				String k = (String) mapIterator.next();
				httptaskresult value = (httptaskresult) cacheData.get(k);
				if (value != null) {
					if (isExpired(k)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(value);
					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}

	@Override
	protected void saveToCache(long expried, httptaskresult result) {
		super.saveToCache(expried, result);
		saveToDb(expried, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties props = new Properties();
		InputStream fileStream = null;
		fileStream = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			// An IOException while reading is only logged. The lookup then falls back to "0#-1#0"
			// under this class's full name.
			props.load(fileStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = props.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
