/*
 * Answers a store-score query from a memory cache, then a database cache, and otherwise runs an
 * HTTP task whose state messages come back to the handler _hd. OnHttpTaskEvent maps those states
 * to Start, Progress, Error or Complete. Error either schedules a delayed retry through the same
 * handler or reports Failure. Fresh results are saved to both caches.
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
import com.norvavel.ule.api.service.ShoppingSearchStoreScore;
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
 * 店铺评分查询服务的异步实现，带内存和数据库缓存
 *
 */
public class AsyncSearchStoreScoreService extends ShoppingSearchStoreScore {
	private static final String TAG = "AsyncSearchStoreScoreService";
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the service, so
	 * the service must be built on a thread that has one. Message 2046 is the retry posted by
	 * Error, 100 is dispatched by arg1, and other what values are ignored.
	 */
	Handler _hd = new Handler() {
		// 定义消息处理
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通知请求类型
			int what = msg.what;
			if (what == 2046) {
				// 重试：重新请求数据
				try {
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (what == 100) {
				// 处理返回结果,通知监听
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 *
	 * @param url
	 *            服务地址
	 * @param appInfo
	 *            应用程序信息
	 * @param userInfo
	 *            用户信息
	 * @param deviceInfo
	 *            设备信息
	 * @param sessionId
	 *            用户登录后的会员服务器返回的sessionId
	 * @param channel
	 *            应用渠道信息
	 * @param language
	 *            语言版本
	 * @param version
	 *            api版本号
	 */
	public AsyncSearchStoreScoreService(String url, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String sessionId, String channel, String language, String version) {
		super(url, appInfo, userInfo, deviceInfo, sessionId, channel, language, version);
	}

	/**
	 * 通知 httptask 状态
	 *
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// backresult中包含了服务返回的所有数据
		httptaskresult backresult = (httptaskresult) msg.obj;
		// arg1 carries the task state: 2 start, 3 progress, 4 error, 5 complete; any other value
		// is dropped without a callback.
		int workstate = msg.arg1;
		switch (workstate) {
		case 4:
			Error(backresult);
			break;
		case 3:
			Progress(backresult);
			break;
		case 5:
			Complete(backresult);
			break;
		case 2:
			Start(backresult);
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingSearchStoreScore#Error(com.norvavel.ule.
	 * api.httptaskresult)
	 */
	@Override
	public void Error(httptaskresult backresult) {
		// Each retry takes one from _count; with _count at 2, the first two errors schedule
		// retries and the third reaches Failure.
		if (this._retryAble && _count > 0) {
			_count--;
			// The TimerTask runs on the timer's own thread, so it only posts message 2046, and the
			// handler calls getData on its own thread after _delay milliseconds.
			Timer timer_taskstart = new Timer();
			TimerTask ts = new TimerTask() {
				@Override
				public void run() {
					try {
						// 生成消息发送到目标handler
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// 定时器延时调用task后重新访问
			timer_taskstart.schedule(ts, _delay);
		} else {
			if (serviceLinstner != null && !myExpired) {
				serviceLinstner.Failure(backresult);
			}
		}
	}

	/**
	 * 获得 httptask 的handler
	 *
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingSearchStoreScore#execute(com.norvavel.ule.
	 * api.Configitem)
	 */
	@Override
	protected void execute(Configitem item) {
		runablehttptask4ule api;
		try {
			// Passing _hd routes the task's state messages to handleMessage; if construction
			// throws, the error is printed and no request is started.
			api = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), item);
			// 创建service 就直接调用开始执行
			api.start();
		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.norvavel.ule.api.service.ShoppingSearchStoreScore#getCache(java.lang.String
	 * )
	 */
	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider.get(key);
			if (map != null) {
				// The memory entry's first key is its expiry string; an empty map makes next()
				// throw, and the catch falls through to the database lookup.
				String expired = (String) map.keySet().iterator().next();
				httptaskresult res = map.get(expired);
				if (res != null) {
					// A stale memory entry is removed, so it never reaches Complete.
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(res);
					return true;// 从缓存中返回数据
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getFromDb(key);
	}

	/**
	 * 从本地缓存读取
	 *
	 * @param key
	 * @return 是否返回了数据
	 */
	private boolean getFromDb(String key) {
		boolean ret = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult res = new httptaskresult(config, obj.data);
			res.contentEncode = obj.encode;
			res.contentLength = obj.length;
			res.contentType = obj.type;
			res.responseCode = obj.ret_code;
			res.Message = obj.msg;
			// An expired row is deleted and false is returned.
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(res);
				// Calls the superclass saveToCache rather than this override, to refill memory
				// without writing the same row back to the database.
				super.saveToCache(obj.expired, res);
				ret = true;
			}
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.norvavel.ule.api.service.ShoppingSearchStoreScore#saveToCache(long,
	 * com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult res) {
		super.saveToCache(expired, res);
		saveToDb(expired, res);
	}

	/**
	 * 保存到本地缓存
	 *
	 * @param expired
	 * @param res
	 */
	private void saveToDb(long expired, httptaskresult res) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// The response body must be a String, since the cast fails for any other type.
		obj.data = (String) res.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = res.responseCode;
		obj.msg = res.Message;
		obj.length = res.contentLength;
		obj.type = res.contentType;
		obj.encode = res.contentEncode;
		// With myExpired set, update is used; otherwise put stores the row.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingSearchStoreScore#
	 * setCacheByProperties()
	 */
	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The key is this class's fully qualified name. A missing resource or a failed load leaves
		// the Properties empty, so the default string is used.
		this.cache = p.getProperty(getClass().getName(), "0#-1#0");
	}
}
