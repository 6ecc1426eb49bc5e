/*
 * Fetches mobile-charge info asynchronously, answering from a memory cache, then a database cache,
 * before going to the network. getCache falls back to getFromDb on a memory miss, an expired entry
 * or an exception, and fresh results pass through saveToCache, which writes memory first and then
 * the database. The network task reports back through httpTaskHandler, and Error either schedules
 * a delayed retry through that same handler or reports Failure to the listener. The handler is
 * built with Android's no-argument constructor, so it binds to the Looper of the thread that
 * constructs this object, and that thread must have one.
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
import com.norvavel.ule.api.service.MobileChargeGetInfoService;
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
 * 异步获取手机充值信息
 *
 */
public class AsyncMobileChargeGetInfoService extends MobileChargeGetInfoService {

	private static final String TAG = "AsyncMobileChargeGetInfoService";

	/**
	 * 异步线程感应器
	 */
	Handler httpTaskHandler = new Handler() {
		// Runs on the handler's Looper thread, so a retry posted from a Timer thread calls getData
		// there. Exceptions from getData are logged so the Looper keeps running.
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

	public AsyncMobileChargeGetInfoService(String url, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo device, String key,
			String memorycache, String persistcache, String version) {
		super(url, appInfo, userInfo, device, key, memorycache, persistcache,
				version);
	}

	public AsyncMobileChargeGetInfoService(String url, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo device, String key,
			String memorycache, String persistcache, String version, String req) {
		super(url, appInfo, userInfo, device, key, memorycache, persistcache,
				version, req);
	}

	/**
	 * 处理异步线程Handler消息
	 * 
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// Assumes obj holds an httptaskresult. arg1 picks the callback, and any code other than 2,
		// 3, 4 or 5 is ignored.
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
		boolean result = false;
		
			//从持久化缓存中获取数据，有的话直接执行回调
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
					// Complete runs before memory is refilled. super.saveToCache is called instead
					// of this class's override, so a row read from the database is not written
					// back to it.
					this.Complete(ret);
					//保存到内存缓存中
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
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) ret.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = ret.responseCode;
		obj.msg = ret.Message;
		obj.length = ret.contentLength;
		obj.type = ret.contentType;
		obj.encode = ret.contentEncode;

		// With myExpired set, the existing row is updated in place; otherwise a new row is
		// inserted.
		if (myExpired == true) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	/**
	 * Example: with _retryAble true and _count at 2, the first two errors each decrement the count
	 * and schedule a retry, and the third goes to the else branch. Failure is skipped when no
	 * listener is set or myExpired is true.
	 */
	@Override
	public void Error(httptaskresult result) {
		//重试后再次失败，回调错误事件
		if (this._retryAble && this._count > 0 ) {
			this._count--;
			// Each retry creates its own Timer, which fires once after _delay milliseconds on its
			// own thread and only posts code 2046.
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
		try {
			new runablehttptask4ule(this.getExcecutor(), this.GetHttpTaskHandler(), config).start();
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
		// Only the first key of the memory map is read and passed to isExpired, in the same string
		// form that getFromDb builds from the stored expiry. A null map or value falls through to
		// the database. So does an empty map, whose next() throws, or any other exception.
		try {
			//从内存缓存中获取数据，有的话直接执行回调
			HashMap<String, httptaskresult> cacheObj = DataMemoryCacheProvider.get(key);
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
		return getFromDb(key);
	}

	/**
	 * 保存数据到内存和数据库
	 * @param expired
	 * @param ret
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		saveToDb(expired, ret);
	}
	
	/**
	 * 从属性文件获取当前接口的持久化缓存配置
	 */
	@Override
	protected void setCacheByProperties() {
		// A missing resource leaves props empty, so the default applies. The property name is the
		// runtime class name, so each subclass reads its own entry.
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
