/*
 * Sends the cart-modify request asynchronously on Android. A runablehttptask4ule reports to the
 * _hd handler, which also receives timed retry messages. Responses are cached in memory and in the
 * database: memory is checked first, and a database hit is copied back into memory. A failed
 * request is retried on a timer while retries remain; otherwise it is reported to the listener.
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
import com.norvavel.ule.api.service.ShoppingModifyCartService;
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

public class AsyncShoppingModifyCartService extends ShoppingModifyCartService {
	private final static String TAG = "AsyncShoppingModifyCartService";

	/**
	 * 异步修改清单
	 * 
	 * @param URL 接口地址
	 * @param appInfo 应用程序信息
	 * @param userInfo 用户信息（一般为登录用户信息）
	 * @param deviceInfo 设备信息
	 * @param clmID 请求的clmID
	 * @param marketID 请求的marketID
	 * @param baseInfo 请求的baseInfo
	 * @param listId 商品编号
	 * @param itemId 商品项ID
	 * @param itemCount 购买数量
	 * @param sessionId 会话ID
	 * @param userID 用户ID
	 * @param promotionIds 促销ID
	 */
	public AsyncShoppingModifyCartService(String URL, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String clmID, String marketID, String baseInfo, String listId, String itemId, String itemCount, String sessionId,
			String userID, String promotionIds) {
		super(URL, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo, listId, itemId, itemCount, sessionId , userID,
				promotionIds);
	}

	/**
	 * Handles message 2046 by calling getData again and message 100 by dispatching a task event;
	 * it runs on the Looper of the thread that created this service.
	 */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: 重试请求; 100: http任务事件
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
				return;
			}
			if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 * arg1 picks the callback (2 Start, 3 Progress, 4 Error, 5 Complete); unknown values are
	 * dropped without effect.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult _httptaskresult = (httptaskresult) msg.obj;
		int commandType = msg.arg1;

		switch (commandType) {
			case 5:
				Complete(_httptaskresult);
				break;
			case 3:
				Progress(_httptaskresult);
				break;
			case 2:
				Start(_httptaskresult);
				break;
			case 4:
				Error(_httptaskresult);
				break;
			default:
				break;
		}
	}

	@Override
	public void Error(httptaskresult _httptaskresult) {
		// Each failure while _retryAble holds uses up one retry; once _count reaches 0, the next
		// failure is reported instead of retried.
		if (_retryAble && _count > 0) {
			_count -= 1;
			// A new Timer is created for every retry; its task only posts to _hd, so getData runs
			// on the handler's thread.
			Timer timer = new Timer();
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					try {
						Message message = _hd.obtainMessage(2046);
						_hd.sendMessage(message);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			timer.schedule(tt, _delay);
		} else {
			// When myExpired is set, a final failure is not reported at all.
			if (serviceLinstener != null && !myExpired) {
				serviceLinstener.Failure(_httptaskresult);
			}
		}
	}

	@Override
	protected boolean getCache(String key) {
		try {
			@SuppressWarnings("rawtypes")
			HashMap map = DataMemoryCacheProvider.get(key);
			if (map != null) {
				// Only the first key of the memory map is read, taken as the time the entry was
				// stored.
				String lastTime = (String) map.keySet().iterator().next();
				httptaskresult result = (httptaskresult) map.get(lastTime);
				// 内存中有数据且命中时, 直接返回
				if (null != result) {
					if (isExpired(lastTime)) {
						// 内存中缓存数据过期了, 则尝试从数据库读取数据
						// 内存数据, 如果过期直接删除即可
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}

		// Runs after a memory miss, an empty entry or an exception.
		return getFromDb(key);
	}

	/**
	 * 尝试从数据库读取数据. <br>
	 * <ul>
	 * <li>如果数据库中存储数据已过期, 应该删除数据库记录.</li>
	 * <li>如果数据库读取到数据, 且未过期, 那么需要回存内存.</li>
	 * </ul>
	 * <br>
	 * 
	 * @param key
	 * @return
	 */
	private boolean getFromDb(String key) {
		boolean ret = false;
		CacheDatabaseObj dbData = DataDbCacheProvider.get(key);
		if (dbData != null) {
			httptaskresult result = new httptaskresult(config, dbData.data);
			result.contentEncode = dbData.encode;
			result.contentLength = dbData.length;
			result.contentType = dbData.type;
			result.responseCode = dbData.ret_code;
			result.Message = dbData.msg;
			// expired is stored as a long and turned into a string so that the same isExpired
			// check used for memory entries applies.
			if (isExpired(String.valueOf(dbData.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				// A hit calls Complete and returns true, so the caller can tell the answer was
				// already delivered from cache.
				UleLog.info(TAG, "GET data from database cache");
				// 返回从数据库读取的数据
				Complete(result);
				// 回存数据到内存中
				super.saveToCache(dbData.expired, result);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected void saveToCache(long expired, httptaskresult _httptaskresult) {
		// Overrides the superclass write so that every fresh response is also persisted to the
		// database.
		super.saveToCache(expired, _httptaskresult);
		saveToDb(expired, _httptaskresult);
	}

	private void saveToDb(long expired, httptaskresult _httptaskresult) {
		CacheDatabaseObj dbData = new CacheDatabaseObj();
		dbData.data = (String) _httptaskresult.Response;
		dbData.key = key;
		dbData.expired = expired;
		dbData.ret_code = _httptaskresult.responseCode;
		dbData.msg = _httptaskresult.Message;
		dbData.length = _httptaskresult.contentLength;
		dbData.type = _httptaskresult.contentType;
		dbData.encode = _httptaskresult.contentEncode;
		// With myExpired set, the row is updated in place instead of a new one being put.
		if (myExpired) {
			DataDbCacheProvider.update(dbData);
		} else {
			DataDbCacheProvider.put(dbData);
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			// The task gets the executor, this handler and the request config; httptaskException
			// at construction is only logged.
			runablehttptask4ule task = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected void setCacheByProperties() {
    	Properties _properties = new Properties();
    	// A missing properties file gives a null stream; the empty Properties then yields the
    	// default.
    	InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
    	try {
			if (is != null) {
				_properties.load(is);
			}
		} catch (IOException e) {
			UleLog.excaption(e);
		}
    	// Entries are keyed by the full class name.
    	cache = _properties.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
