/*
 * Views the cart asynchronously through PLViewCartService, serving a result from memory or the
 * database cache before making a network call. getCache tries memory, then getFromDb; a database
 * hit is delivered and copied back into memory, and saveToCache stores network results in both
 * tiers. The network task and the retry timer both talk to this object through httpTaskHandler,
 * whose messages are handled on the Looper of the constructing thread. Failures in this class are
 * printed with printStackTrace rather than logged through UleLog.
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
import com.norvavel.ule.api.service.PLViewCartService;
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
 * 异步查看购物车
 *
 */
public class AsyncPLViewCartService extends PLViewCartService {

	private static final String TAG = "AsyncPLViewCartService";
	
	Handler httpTaskHandler = new Handler() {
		// Code 2046 re-runs getData on this Looper thread after a retry delay. An exception there
		// is printed and does not propagate into the Looper.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: 重试定时器触发; 100: 网络任务事件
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

	public AsyncPLViewCartService(String url, AppInfo appInfo, UserInfo userInfo, DeviceInfo device, String key,
			String memoryCache, String persistCache, String version) {
		super(url, appInfo, userInfo, device, key, memoryCache, persistCache, version);
	}

	public AsyncPLViewCartService(String url, AppInfo appInfo, UserInfo userInfo, DeviceInfo device, String key,
			String memoryCache, String persistCache, String version, String req) {
		super(url, appInfo, userInfo, device, key, memoryCache, persistCache, version, req);
	}

	final void OnHttpTaskEvent(Message msg) {
		// obj is cast to httptaskresult, and arg1 chooses between Start, Progress, Error and
		// Complete. Other codes are ignored.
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
	private boolean getFromDb(String cacheKey) {
		// Returns true only when a row exists and has not expired. An expired row is deleted so it
		// is not read again.
		boolean result = false;
		
			//从持久化缓存中获取数据，有的话直接执行回调
			CacheDatabaseObj cacheDbObj = DataDbCacheProvider.get(cacheKey);
			if (cacheDbObj != null) {
				httptaskresult ret = new httptaskresult(config, cacheDbObj.data);
				ret.contentEncode = cacheDbObj.encode;
				ret.contentLength = cacheDbObj.length;
				ret.contentType = cacheDbObj.type;
				ret.responseCode = cacheDbObj.ret_code;
				ret.Message = cacheDbObj.msg;
				
				if (isExpired(String.valueOf(cacheDbObj.expired)) == true) {
					DataDbCacheProvider.remove(cacheKey);
				} else {
					UleLog.info(TAG, "GET data from database cache");
					// Complete is called before memory is refilled. super.saveToCache is used so
					// that this class's override does not write the same row back to the database.
					this.Complete(ret);
					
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

		// myExpired chooses between updating the stored row and inserting a new one. The row is
		// keyed by this.key.
		if (myExpired == true) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		// Example: with _retryAble true and _count at 3, three errors are retried and the fourth
		// calls Failure. It is skipped when serviceLinstener is null or myExpired is true.
		if (this._retryAble && this._count > 0) {
			this._count--;
			// A new Timer for each retry fires once after _delay milliseconds, and its only work
			// is to post code 2046.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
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
		// The handler passed in is the one whose messages reach OnHttpTaskEvent. An
		// httptaskException is printed and no callback is made for it here.
		try {
			new runablehttptask4ule(this.getExcecutor(), this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存池获取数据
	 * @return
	 */
	@Override
	protected boolean getCache(String key) {
		// Only the first entry of the memory map is used, and its key is the expiry string checked
		// by isExpired. A null map, a null value, an empty map or any exception falls back to
		// getFromDb.
		try {
			//从内存缓存中获取数据，有的话直接执行回调
			HashMap<String, httptaskresult> cacheObj = DataMemoryCacheProvider.get(key);
			if (cacheObj != null) {
				String newkey = cacheObj.keySet().iterator().next();
				httptaskresult ret = cacheObj.get(newkey);
				if (ret != null) {
					// 判断是否过期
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
			e.printStackTrace();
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
		// Memory is saved first and then the database, with the same expiry value.
		super.saveToCache(expired, ret);
		saveToDb(expired, ret);
	}
	
	/**
	 * 从属性文件获取当前接口的持久化缓存配置
	 */
	@Override
	protected void setCacheByProperties() {
		// props stays empty when the resource is missing, so "0#-1#0" is used. Since the key is
		// the runtime class name, a subclass reads its own entry.
		Properties props = new  Properties();   
		InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");   
		try {   
			if(in!=null)props.load(in);
		} catch (IOException e) {   
			e.printStackTrace();
		} 
		
		cache = props.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
