/*
 * Runs the order-combine-info request against ConstData.API_URL_orderCombineDetail asynchronously,
 * using a memory cache backed by a database cache and delayed retries. getCache delivers a fresh
 * cached result through Complete; otherwise execute starts an HTTP task whose events come back
 * through _hd and are routed by stage. Fresh results go to memory and the database through
 * saveToCache. The cache setting string is read from a properties file bundled on the classpath.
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
import com.norvavel.ule.api.service.ShoppingCheckOrderCombineInfoService;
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

public class AsyncShoppingCheckOrderCombineInfoService extends
		ShoppingCheckOrderCombineInfoService {

	private static final String TAG = "AsyncShoppingCheckOrderCombineInfoService";
	/**
	 * Bound to the creating thread's looper, so retry ticks (2046) and task events (100) sent from
	 * worker threads are both handled on that thread.
	 */
	Handler _hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: resubmit request, 100: http task event
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};

	// 接管事件处理
	final void OnHttpTaskEvent(Message msg) {

		// The payload is cast before the switch, so each stage handler receives the same
		// httptaskresult object.
		httptaskresult result = (httptaskresult) msg.obj;

		switch (msg.arg1) {
		case 2:
			Start(result);

			break;
		case 3:
			Progress(result);
			break;
		case 4:
			Error(result);
			break;
		case 5:
			Complete(result);
			break;
		default:
			break;
		}
	}

	private boolean getFromDb(String key) {
		CacheDatabaseObj database = DataDbCacheProvider.get(key);

		if (database != null) {
			// Rebuilds a response from the stored row, copying encoding, length, type, code and
			// message so Complete sees the same fields a network result would carry.
			httptaskresult result = new httptaskresult(config, database.data);
			result.contentEncode = database.encode;
			result.contentLength = database.length;
			result.contentType = database.type;
			result.responseCode = database.ret_code;
			result.Message = database.msg;

			if (isExpired(String.valueOf(database.expired))) {
				// 从数据库清除
				DataDbCacheProvider.remove(key);
				return false;
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);

				// Uses super so the hit refills memory without writing the same row back to the
				// database.
				super.saveToCache(database.expired, result);
			}

			return true;
		}
		return false;

	}

	public AsyncShoppingCheckOrderCombineInfoService(String orderNo,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String tifferNumber, String venderId, String foDate, String minPrice) {
		super(ConstData.API_URL_orderCombineDetail, orderNo,
				appInfo, userInfo, deviceInfo, tifferNumber, venderId, foDate, minPrice);

	}

	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj database = new CacheDatabaseObj();
		// Response is cast to String because the database row keeps the body only as text.
		database.data = (String) result.Response;
		database.key = key;
		database.expired = expired;
		database.ret_code = result.responseCode;
		database.msg = result.Message;
		database.length = result.contentLength;
		database.type = result.contentType;
		database.encode = result.contentEncode;
		if (myExpired)
			DataDbCacheProvider.update(database);
		else
			DataDbCacheProvider.put(database);
	}

	@Override
	public void Error(final httptaskresult result) {
		// Each retry uses one unit of _count; when retries are disabled or _count has reached
		// zero, the else branch runs instead.
		if (_retryAble && _count > 0) {

			_count--; // decrease one time for resubmit task;

			Timer timer = new Timer();

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, _delay); // wait before resubmitting

		} else {

			// No Failure reaches the listener while myExpired is set, even after retries run out.
			if (this.serviceLinstener != null && !myExpired)
				this.serviceLinstener.Failure(result);

		}
	}

	public Handler GetHttpTaskHandler() {
		return this._hd;
	}

	@Override
	protected void execute(Configitem configitem) {
		try {
			new runablehttptask4ule(this.getExcecutor(),
					this.GetHttpTaskHandler(), configitem).start();
		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean getCache(String key) {

		try {
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider
					.get(key);
			if (cacheMap != null) {
				// 内存缓存存在
				String date = cacheMap.keySet().iterator().next();
				httptaskresult result = cacheMap.get(date);
				if (result != null) {
					if (isExpired(date)) {
						// 从内存中清除
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
					}

					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any memory miss, null result or exception ends here, so the database cache is always
		// tried last.
		return getFromDb(key);

	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties props = new Properties();
		InputStream in;
		in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Keyed by the fully qualified class name; "0#-1#0" is used when the file or key is
		// missing or loading failed.
		this.cache = props.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
