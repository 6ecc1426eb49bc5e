/*
 * Lists goods of one brand with paging, sorting, keyword and price bounds, running the request
 * asynchronously behind a memory-then-database cache. The constructor looks up a CacheConfig for
 * this class in UleApiForAndroidConfig.cacheConfigs and sets the cache string from it or a
 * default; getCacheConfig then builds the cache key from the public fields the config names, and
 * setCacheByProperties can instead take the cache string from a properties resource. getCache and
 * getFromDb serve stored results through Complete, saveToCache writes both levels, and Error
 * retries through httpTaskHandler until _count runs out.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.android.CacheConfig;
import com.norvavel.ule.api.android.UleApiForAndroidConfig;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingItemsByBrandService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 按品牌查询商品
 * 异步版本
 */
public class AsyncShoppingItemsByBrandService extends ShoppingItemsByBrandService {
	private final static String TAG = "AsyncShoppingItemsByBrandService";
	
	public AsyncShoppingItemsByBrandService(
			String   appID,
			AppInfo  appInfo, 
			UserInfo customerInfo, 
			DeviceInfo equipmentInfo, 
			String   locale, 
			String   pageTime,
			String   format, 
			String   brandId,
			int      pageNo,
			int      pageSize,
			int      sortType,
			String   keyword,
			String   order,
			String   pFrom,
			String   pTo,
			String   type,
			String   mobileid) {
		super(appID, appInfo, customerInfo, equipmentInfo, locale, pageTime, format,
				brandId, pageNo, pageSize, sortType, keyword, order, pFrom, pTo, type,mobileid);
		
		// The lookup is keyed by the runtime class name, so a subclass would need its own entry;
		// with no entry the cache string falls back to "0#-1#0".
		cacheConfig = (CacheConfig) UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());
		if (null == cacheConfig) {
			cache = "0#-1#0";
		} else {
			cache = cacheConfig.cfg;
		}
	}
	
	/**
	 * This null initializer runs after super(...) returns and before the constructor body, so the
	 * field holds null throughout the superclass constructor and is set only by the lookup above.
	 */
	CacheConfig cacheConfig = null;
	
	/**
	 * UI线程的handler
	 * 用于接收Http线程中的异步消息
	 */
	Handler httpTaskHandler = new Handler() {
		// The no-argument Handler uses the Looper of the constructing thread, which must therefore
		// have one.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Retry message from Error's timer; getData is rerun here, on the handler's thread,
			// with failures only logged.
			if(msg.what == 2046) {
				try {
					// 重试：重新请求数据
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	/**
	 * 事件处理分支，根据消息的不同内容决定对应的HTTP请求监听处理方法的调用
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// arg1 picks Start, Progress, Error or Complete for 2 to 5; other values do nothing.
		httptaskresult result = (httptaskresult)msg.obj;
		// 2 开始, 3 进度, 4 错误, 5 完成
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
	 * 内存缓存未命中的情况下，
	 * 从数据库缓存中寻找是否对应的缓存
	 * @param key
	 * @return true 命中
	 *         false 未命中 或者缓存已经失效
	 */
	private boolean getFromDb(String key) {
		// 缓存表在数据库
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);

		if (obj != null) {
			
			httptaskresult result = new httptaskresult(config, (String) obj.data);
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			
			// The long expiry becomes a string to match the memory cache's key format; a stale row
			// is deleted and the lookup reports a miss.
			if(isExpired(String.valueOf(obj.expired))) {
				// 如果过期，就把此对象从数据库缓存中删除
				DataDbCacheProvider.remove(key);
			} else {
				// Complete fires first, then super.saveToCache refills memory only, skipping this
				// class's override so the row is not stored again.
				UleLog.info(TAG, "GET data from database cache");
				// 完成事件
				this.Complete(result);
				
				// 内存缓存
				super.saveToCache(obj.expired, result);
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 数据写入数据库缓存
	 * @param expires
	 * @param result
	 */
	private void saveToDb(long expires, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Each row is tagged with this service's class name, unlike the other services' rows.
		obj.name = this.getClass().getName();
		obj.data = (String)result.Response;
		obj.key = this.key;
		obj.expired = expires;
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
		// 根据设值
		// （1）.做重试机制 循环调用数据请求接口
		// （2.）.调用错误事件
		boolean retryAble = this._retryAble;
		int retryCount = this._count;
		long retryDelay = this._delay;
		// Example: _count 3 allows three delayed retries (3 to 2, 1, 0); the fourth error reports
		// Failure unless myExpired is set.
		if (retryAble && retryCount > 0) {
			this._count--;
			// 延时后再次执行任务
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						Message message = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(message);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			// The TimerTask runs on the Timer's thread, so it posts to the handler instead of
			// calling getData itself.
			Timer timer = new Timer();
			timer.schedule(task, retryDelay);
		} else {
			// 回调 错误事件
			if(serviceLinstener != null) {
				if (!myExpired) {
					serviceLinstener.Failure(result);
				}
			}
		}
	}
	
	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}
	
	@Override
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule getRequestTask = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(),
					config);
			getRequestTask.start();
		} catch(httptaskException exPt) {
			// 记录异常
			UleLog.excaption(exPt);
		}
	}
	
	/**
	 * 从内存或者数据库的缓存中寻找是否对应的缓存
	 * @param key
	 * @return true 命中
	 *         false 未命中 
	 */
	@Override
	protected boolean getCache(String key) {
		try {
			// 缓存对象
			HashMap<String, httptaskresult> hashMap = DataMemoryCacheProvider
					.get(key);
			// Only the first expiry key is read; an empty map throws on next() and the catch leads
			// to the database lookup.
			if (hashMap != null) {
				// 过期时间
				String expires = hashMap.keySet().iterator().next();
				// 获得上次保存的result
				httptaskresult result = hashMap.get(expires);
				// 结果
				if (result != null) {
					if (isExpired(expires)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");

						this.Complete(result);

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
	 * 根据缓存配置中的参数名，取出对应公共字段的值拼成缓存key
	 */
	@Override
	protected void getCacheConfig() {
		if (cacheConfig != null) {
			// getFields returns only public fields, inherited ones included, so a named parameter
			// without a public field adds nothing to the key.
			Field[] items = this.getClass().getFields();
			StringBuilder cc = new StringBuilder();
			
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String param = (String) cacheConfig.params.get(i);
				for (int j = 0; j < items.length; j++) {
					if (param.equals(items[j].getName())) {
						try {
							// Example: params [brandId, pageNo] with brandId "12" and pageNo 3
							// give "brandId#12$pageNo#3$"; if reading a field throws, its name and
							// "#" are already appended.
							cc.append(items[j].getName()).append("#").append(items[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			
			// The key is config.URL, "&", then the parameter pairs in the config's order, so
			// reordering params changes the key.
			key = new StringBuilder().append(config.URL).append("&").append(cc.toString()).toString();
		} else {
			// Without a CacheConfig the base class builds the key.
			super.getCacheConfig();
		}
	}
	
	/**
	 * 写入两级缓存
	 * @param expires 过期时间
	 * @param result  请求结果
	 */
	@Override
	protected void saveToCache(long expires, httptaskresult result) {
		super.saveToCache(expires, result);
		saveToDb(expires, result);
	}
	
	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		// The path starts with "/", so it is resolved from the classpath root; a missing resource
		// leaves properties empty.
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)properties.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		// The entry is looked up by the fully qualified class name, and "0#-1#0" is used when the
		// file or entry is missing.
		cache = properties.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
	}
	
}
