/*
 * Runs the MobileChargeHaveOrderService request asynchronously behind a two-tier cache: memory is
 * checked first, then a database row, and a network result is stored in both. httpTaskHandler is
 * the meeting point. The network task's events arrive there with code 100 and are routed to Start,
 * Progress, Error or Complete, while code 2046 comes from the retry timer that Error sets. The
 * retry state in _retryAble, _count and _delay is shared with the superclass. The handler is bound
 * to the Looper of the thread that creates the service.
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
import com.norvavel.ule.api.service.MobileChargeHaveOrderService;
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
 * 
 * MobileChargeHaveOrderService 的异步实现
 *
 */
public class AsyncMobileChargeHaveOrderService extends
		MobileChargeHaveOrderService {

	private static final String TAG = "AsyncMobileChargeHaveOrderService";

	/**
	 * 异步线程感应器
	 */
	Handler httpTaskHandler = new Handler() {
		// getData is re-run here on the Looper thread, not on the Timer thread that posted the
		// message. A failure there is logged rather than thrown into the Looper.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: 重试定时器触发; 100: 网络任务事件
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

	public AsyncMobileChargeHaveOrderService(String url, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo device, String key,
			String memorycache, String persistcache, String version) {
		super(url, appInfo, userInfo, device, key, memorycache, persistcache,
				version);
	}

	/**
	 * 处理异步线程Handler消息
	 * 
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// The cast requires obj to be an httptaskresult. Unknown arg1 values fall out of the
		// switch with no callback.
		httptaskresult ret = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 3:
			this.Progress(ret);
			break;
		case 4:
			this.Error(ret);
			break;
		case 2:
			this.Start(ret);
			break;
		case 5:// complete
			this.Complete(ret);
			break;
		}
	}

	/**
	 * 从持久化缓存中获取数据
	 * @return
	 */
	private boolean getFromDb(String key) {
		// An expired row is removed and false is returned, so the caller sees no cache hit. A live
		// row is rebuilt field by field into a result before it is used.
		boolean result = false;

		// 从持久化缓存中获取数据，有的话直接执行回调
		CacheDatabaseObj cacheDbObj = DataDbCacheProvider.get(key);
		if (cacheDbObj != null) {
			httptaskresult ret = new httptaskresult(config, cacheDbObj.data);
			ret.contentEncode = cacheDbObj.encode;
			ret.contentLength = cacheDbObj.length;
			ret.contentType = cacheDbObj.type;
			ret.responseCode = cacheDbObj.ret_code;
			ret.Message = cacheDbObj.msg;
			// 判断缓存是否过期，如果过期，清除过期数据，并继续获取
			if (isExpired(String.valueOf(cacheDbObj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// The hit is delivered first, then copied into memory through the superclass
				// method. This avoids the override, which would also write the same row back to
				// the database.
				this.Complete(ret);
				// 保存到内存缓存中
				super.saveToCache(cacheDbObj.expired, ret);
				result = true;
			}
		}

		return result;
	}

	/**
	 * 保存数据到持久化缓存
	 * @param expired
	 * @param ret
	 */
	private void saveToDb(long expired, httptaskresult ret) {
		// The row is keyed by this.key, not by the key argument that getCache receives. Response
		// must be a String for the cast to succeed.
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) ret.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = ret.responseCode;
		obj.msg = ret.Message;
		obj.length = ret.contentLength;
		obj.type = ret.contentType;
		obj.encode = ret.contentEncode;

		// When myExpired is set, the row already stored is updated; otherwise put adds a new one.
		if (myExpired == true) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		//重试后再次失败，回调错误事件
		if (this._retryAble && this._count > 0) {
			// Each error while retries remain uses one up. For example, _count at 1 allows one
			// retry, and the next error reaches the listener, but only if one is set and myExpired
			// is false.
			this._count--;
			// The Timer thread only posts message 2046 after _delay milliseconds and does none of
			// the fetching itself.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);
		} else if (serviceLinstener != null && myExpired == false) {
			serviceLinstener.Failure(result);
		}
	}

	public Handler GetHttpTaskHandler() {
		return this.httpTaskHandler;
	}

	/**
	 * 执行网络交互线程
	 */
	@Override
	protected void execute(Configitem config) {
		// The task is given this service's executor and handler, so its events come back through
		// handleMessage. An httptaskException is only logged, and this method fires no callback
		// for it.
		try {
			new runablehttptask4ule(this.getExcecutor(),
					this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * 从缓存池获取数据
	 * @return
	 */
	@Override
	protected boolean getCache(String key) {
		// The first key of the memory map doubles as the expiry value tested by isExpired. When it
		// has expired, the memory entry is dropped and the database is tried next.
		try {
			// 从内存缓存中获取数据，有的话直接执行回调
			HashMap<String, httptaskresult> cacheObj = DataMemoryCacheProvider
					.get(key);
			if (cacheObj != null) {
				String newkey = cacheObj.keySet().iterator().next();
				httptaskresult ret = cacheObj.get(newkey);
				if (ret != null) {
					// 判断缓存是否过期，如果过期，清除过期数据，并继续获取
					if (isExpired(newkey)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						this.Complete(ret);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		// Reached on a null map, a null value or any exception, including NoSuchElementException
		// from an empty map.
		return getFromDb(key);
	}

	/**
	 * 保存数据到内存和数据库
	 * @param expired
	 * @param ret
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		// Memory is written before the database, with the same expiry for both.
		super.saveToCache(expired, ret);
		saveToDb(expired, ret);
	}

	/**
	 * 从属性文件获取当前接口的持久化缓存配置
	 */
	@Override
	protected void setCacheByProperties() {
		// A missing resource leaves props empty and the default string is used. The entry is
		// looked up by the runtime class name.
		Properties props = new  Properties();   
		InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");   
		try {
			if(in!=null)props.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = props.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
