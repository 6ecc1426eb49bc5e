/*
 * Performs this service's request asynchronously and returns results through an Android Handler,
 * consulting an in-memory cache and then a database cache before the network. execute starts a
 * runablehttptask4ule that is given this handler; what 100 messages are routed by arg1 to Start,
 * Progress, Error or Complete. getCache checks memory for the URL, then the database, and copies a
 * database hit back into memory, while saveToCache writes both. Error uses a Timer to call getData
 * again while retries remain, and setCacheByProperties reads this class's cache entry from a
 * bundled properties file.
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
import com.norvavel.ule.api.service.ShoppingUleCardTradeDetailService;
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
 * Title:流水查询接口Service<br>
 */
public class AsyncShoppingUleCardTradeDetailService extends ShoppingUleCardTradeDetailService {

	/**
	 * The no-argument Handler attaches to the constructing thread's Looper, so every retry and
	 * task event is handled on that thread.
	 */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: 重试请求, 100: http任务事件
			if (msg.what == 2046) {
				try {
					// Only Error's timer posts what 2046; getData is called again here after a
					// failed attempt.
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};
	private static final String TAG = "AsyncShoppingUleCardTradeDetailService";

	public AsyncShoppingUleCardTradeDetailService(String userAgent,
			AppInfo appinfo, UserInfo info, DeviceInfo deviceInfo, String token, String version, String id,
			String pd, String u, String l, String z, String a) {
		super(userAgent, appinfo, info, deviceInfo,token, version, id, pd, u, l, z, a);
	}

	/**
	 * 任务异步处理逻辑
	 * 
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// obj must be an httptaskresult; any arg1 outside 2 to 5 produces no callback.
		httptaskresult result = (httptaskresult) msg.obj;
		// 2: 开始, 3: 进度, 4: 错误, 5: 完成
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
		}
	}

	/**
	 * 取得http消息管理器
	 * 
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	/**
	 * 执行任务方法
	 */
	protected void execute(Configitem config) {
		try {
			// Passing this handler to the task is how its messages reach handleMessage.
			runablehttptask4ule task = new runablehttptask4ule(getExcecutor(),
					GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			// If the task cannot be built or started the exception is only logged and no listener
			// is told.
			UleLog.excaption(e);
		}
	}

	/**
	 * 从数据库缓存获取数据，未过期时回调并加入内存缓存
	 * 
	 * @param key
	 */
	private boolean getFromDb(String key) {
		boolean isCache = false;
		CacheDatabaseObj cacheData = DataDbCacheProvider.get(key);
		if (cacheData != null) {
			httptaskresult r = new httptaskresult(this.config, cacheData.data);
			r.contentEncode = cacheData.encode;
			r.contentLength = cacheData.length;
			r.contentType = cacheData.type;
			r.responseCode = cacheData.ret_code;
			r.Message = cacheData.msg;

			// The row's expired value is converted to a string because isExpired takes the same
			// string form as the memory entry's key.
			boolean IsExpired = isExpired(String.valueOf(cacheData.expired));

			if (IsExpired) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(r);
				// The inherited saveToCache is used instead of this override so the row just read
				// is not written again by saveToDb.
				super.saveToCache(cacheData.expired, r);
				isCache = true;
			}

		}
		return isCache;
	}

	/**
	 * 将后台服务器数据加入到数据库缓存
	 * 
	 * @param expire
	 * @param result
	 */
	private void saveToDb(long expire, httptaskresult result) {
		CacheDatabaseObj cacheData = new CacheDatabaseObj();
		// Response must be a String for the cast; the row's key comes from the inherited key
		// field.
		cacheData.data = (String) result.Response;
		cacheData.key = key;
		cacheData.expired = expire;
		cacheData.ret_code = result.responseCode;
		cacheData.msg = result.Message;
		cacheData.length = result.contentLength;
		cacheData.type = result.contentType;
		cacheData.encode = result.contentEncode;

		// myExpired set means an existing row is updated; otherwise a new row is inserted.
		if (myExpired) {
			DataDbCacheProvider.update(cacheData);
		} else {
			DataDbCacheProvider.put(cacheData);
		}
	}

	/**
	 * 任务中途的错误处理
	 */
	public void Error(httptaskresult result) {
		// Example: _count 1 lets the first error schedule one retry; the next error finds _count 0
		// and goes to the listener.
		if (_retryAble && _count > 0) {
			_count--;
			Timer retryTimer = new Timer();
			// The timer thread does not call getData itself; it posts to _hd so the retry runs on
			// the handler's thread after _delay milliseconds.
			retryTimer.schedule(new TimerTask() {
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);
		} else {
			if (serviceLinstener != null) {
				// No Failure is reported while myExpired is set, even after retries are exhausted.
				if (!this.myExpired) {
					serviceLinstener.Failure(result);
				}
			}
		}
	}

	/**
	 * 优先从内存获取数据，如果内存中不存在或是过期则从数据库获取，否则返回false
	 * 
	 */
	protected boolean getCache(String url) {
		try {
			HashMap<String, httptaskresult> datas = DataMemoryCacheProvider
					.get(url);
			if (datas != null) {
				// Only the entry's first key is used, as the start time for isExpired; an empty
				// map throws from next(), and the catch falls back to the database.
				String startTime = datas.keySet().iterator().next();
				httptaskresult result = datas.get(startTime);

				if (result != null) {
					boolean IsExpired = isExpired(startTime);

					if (IsExpired) {
						// The stale entry is removed so later calls do not reach it before the
						// database is consulted.
						DataMemoryCacheProvider.remove(url);

						return getFromDb(url);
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

		// 读取数据库缓存
		return getFromDb(url);
	}

	/**
	 * 保存到缓存或更新
	 */
	protected void saveToCache(long expire, httptaskresult result) {
		// Fills the inherited cache first, then the database row.
		super.saveToCache(expire, result);
		saveToDb(expire, result);
	}

	/**
	 * 通过配置文件配置缓存
	 */
	protected void setCacheByProperties() {
		// 从配置文件获取缓存失效时间和缓存重试时间间隔及次数

		// 属性配置文件读取
		Properties p_pro = new Properties();
		// InputStream in 是读取/assets文件夹中的配置文件方法
		InputStream in = getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			// An IOException is only logged; the entry is then looked up by the runtime class's
			// full name, so subclasses read their own, with "0#-1#0" used when missing.
			p_pro.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		 //中间参数用来区分任务
	     String keyName = getClass().getName();
	     //中间参数指定从properties文件中未找到时获取的默认值
		 cache = p_pro.getProperty(keyName, "0#-1#0");
		 // Logs the value finally chosen, including the default when no entry matched.
		 UleLog.debug(TAG, "setCacheByProperties cache: "+cache);
	}

}
