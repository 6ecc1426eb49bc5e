/*
 * Fetches the shopping check-in message through an asynchronous HTTP task, serving it from a
 * memory cache backed by a database cache when it can. getCache tries memory first, then the
 * database, and hands any fresh hit to Complete. On a miss, execute starts a runablehttptask4ule
 * that reports through the handler _hd, which routes task events to Start, Progress, Error or
 * Complete. Error either schedules a delayed retry that re-enters getData on the handler or
 * reports Failure. saveToCache stores each result in both caches.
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
import com.norvavel.ule.api.service.ShoppingCheckInMessageService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingCheckInMessageService extends
		ShoppingCheckInMessageService {

	private static final String TAG = "AsyncShoppingCheckInMessageService";
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the service; events and retries posted from other threads are processed there.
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
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};

	// 接管事件处理
	final void OnHttpTaskEvent(Message msg) {

		httptaskresult result = (httptaskresult) msg.obj;

		// arg1 carries the task stage: 2 start, 3 progress, 4 error, 5 complete; any other value
		// is ignored.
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

				// Calls the superclass version so the hit refills only the memory cache; this
				// class's override would also write the same row back to the database.
				super.saveToCache(database.expired, result);
			}

			return true;
		}
		return false;

	}

	public AsyncShoppingCheckInMessageService(String orderNo,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String tifferNumber, String foDate, String venderId,
			String remainDegree, String mobile, String hash,
			String pointValue) {
		super(orderNo, appInfo, userInfo, deviceInfo, tifferNumber, foDate,
				venderId, remainDegree, mobile, hash, pointValue);

	}

	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj database = new CacheDatabaseObj();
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
		// Retries only while _retryAble is set and _count is positive; each retry uses one count,
		// so _count = 2 gives two resubmissions before Failure is reported.
		if (_retryAble && _count > 0) {

			_count--; // decrease one time for resubmit task;

			Timer timer = new Timer();

			// The TimerTask runs on the timer's own thread, so after _delay milliseconds it posts
			// 2046 to _hd rather than calling getData directly, moving the retry back onto the
			// handler's thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay); // wait before resubmitting

		} else {

			if (this.serviceLinstener != null)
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

			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {

		try {
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider
					.get(key);
			if (cacheMap != null) {

				// The memory entry maps a date string to the result; only the first key is read,
				// and that string is what isExpired checks.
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
			UleLog.excaption(e);
		}
		// Reached on a memory miss, a null result or any exception thrown above, so the database
		// cache is the last place tried.
		return getFromDb(key);

	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Memory is written first through the superclass, then the same expiry and result are
		// copied into the database.
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

}
