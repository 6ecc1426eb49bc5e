/*
 * Submits shopping advice asynchronously on Android and puts a two-level cache in front of the
 * request. getCache checks memory first and then a database row keyed by URL. A fresh database hit
 * is replayed through Complete and copied back into memory. Network work goes to
 * runablehttptask4ule together with _hd, whose messages drive Start, Progress, Error and Complete
 * on the handler's thread. Error posts a delayed retry that re-enters getData until the inherited
 * retry count is used up, then reports Failure; saveToCache writes both cache levels.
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
import com.norvavel.ule.api.service.ShoppingAdviceSubmitService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @类型名称 : AsyncShoppingAdviceSubmitService
 * @功能描述 : 处理订单Service
 * 
 * 
 */
public class AsyncShoppingAdviceSubmitService extends
		ShoppingAdviceSubmitService {

	private final static String TAG = "AsyncShoppingAdviceSubmitService";

	/**
	 * Built without a Looper, so it binds to the looper of the thread that constructs the service;
	 * both retries and task events run on that thread.
	 */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046 is the retry signal posted by Error's timer; 100 carries a task event code in
			// arg1 and an httptaskresult in obj.
			if (msg.what == 2046) {// 重试
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {// 任务事件
				OnHttpTaskEvent(msg);
			}
		}
	};

	final void OnHttpTaskEvent(Message msg) {
		httptaskresult mytask = (httptaskresult) msg.obj;
		// Codes 2 to 5 map to the four lifecycle callbacks; any other code is ignored.
		switch (msg.arg1) {
		case 2:// 连接
			this.Start(mytask);
			break;
		case 3:// 下载中
			this.Progress(mytask);
			break;
		case 4:// 异常
			this.Error(mytask);
			break;
		case 5:// 下载完成
			this.Complete(mytask);
			break;
		default:
			break;
		}
	}

	/**
	 * @功能描述 : 从持久化缓存中获取数据
	 * @param url
	 * @return
	 * 
	 */
	private boolean getFromDb(String url) {
		boolean isGet = false;

		CacheDatabaseObj cacheData = DataDbCacheProvider.get(url);

		if (cacheData != null) {
			httptaskresult ret = new httptaskresult(this.config,
					cacheData.data);
			ret.contentEncode = cacheData.encode;
			ret.contentLength = cacheData.length;
			ret.contentType = cacheData.type;
			ret.responseCode = cacheData.ret_code;
			ret.Message = cacheData.msg;
			// The stored expiry long is checked in string form, the same form the memory cache
			// uses as its key; an expired row is deleted and false is returned, so the caller
			// falls through to the network.
			if (isExpired(String.valueOf(cacheData.expired))) {
				// 数据过期
				DataDbCacheProvider.remove(url);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// super.saveToCache refills only the memory level; the overridden saveToCache
				// would also rewrite the row that was just read.
				Complete(ret);
				// put data to memory
				super.saveToCache(cacheData.expired, ret);
				isGet = true;
			}
		}
		return isGet;
	}

	/**
	 * @功能描述 : 保存数据做持久化缓存
	 * @param expired
	 * @param result
	 * 
	 */
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj cacheData = new CacheDatabaseObj();
		// Response must be a String, or the cast throws ClassCastException before anything is
		// stored.
		cacheData.data = (String) result.Response;
		cacheData.key = key;
		cacheData.expired = expired;
		cacheData.ret_code = result.responseCode;
		cacheData.msg = result.Message;
		cacheData.length = result.contentLength;
		cacheData.type = result.contentType;
		cacheData.encode = result.contentEncode;
		// myExpired chooses between updating the existing row and inserting a new one.
		if (myExpired) {
			DataDbCacheProvider.update(cacheData);
		} else {
			DataDbCacheProvider.put(cacheData);
		}
	}

	@Override
	public void Error(httptaskresult result) {

		// Example: with _count 2, the first two errors each schedule a retry after _delay, and the
		// third error reaches Failure.
		if (_retryAble && _count > 0) {
			_count--;

			Timer timer = new Timer();
			// The task runs on the Timer's own thread, so it only posts 2046; getData then runs
			// back on _hd's thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			}, _delay);
		} else {
			if (this.serviceLinstener != null) {
				serviceLinstener.Failure(result);
			}
		}
	}

	/**
	 * @param baseUrl
	 * @param appInfo
	 * @param userInfo
	 * @param deviceInfo
	 * @param outtrade
	 * @param ordercontent
	 * @param custname
	 * @param custphone
	 * @param custmobile
	 * @param custzip
	 * @param custprov
	 * @param custcity
	 * @param custcounty
	 * @param custaddr
	 */
	public AsyncShoppingAdviceSubmitService(String baseUrl, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String outtrade,
			String ordercontent, String custname, String custphone,
			String custmobile, String custzip, String custprov,
			String custcity, String custcounty, String custaddr) {
		super(baseUrl, appInfo, userInfo, deviceInfo, outtrade, ordercontent,
				custname, custphone, custmobile, custzip, custprov, custcity,
				custcounty, custaddr);
	}

	public Handler GetHttpTaskHandler() {
		return this._hd;
	}

	@Override
	protected void execute(Configitem config) {
		runablehttptask4ule task;
		try {
			// If the task cannot be built, the exception is only logged, and neither Error nor
			// Failure follows.
			task = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
					config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}

	}
	

	@Override
	protected boolean getCache(String url) {

		try {
			// get data from memory
			HashMap<String, httptaskresult> memoryData = DataMemoryCacheProvider
					.get(url);

			if (memoryData != null) {

				// The memory entry maps one expiry string to one result, and the first key is
				// used. An empty map makes next() throw NoSuchElementException, which the catch
				// below turns into a database lookup.
				String key = memoryData.keySet().iterator().next();

				httptaskresult ret = memoryData.get(key);
				if (ret != null) {

					if (isExpired(key)) {
						DataMemoryCacheProvider.remove(url);
						// get data from db
						return getFromDb(url);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(ret);
						return true;
					}
				}

			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}

		// get data from db
		return getFromDb(url);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Both levels receive the same expiry, memory first and then the database.
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

}
