/*
 * Runs the big-order request asynchronously on Android with a cache in memory and in a database.
 * getCache tries memory, then the database row; a valid row is delivered through Complete and
 * copied into memory. execute starts runablehttptask4ule with _hd, whose messages call Start,
 * Progress, Error or Complete. Error schedules retries until the inherited count runs out.
 * getCacheConfig builds the cache key from configured public fields, and setCacheByProperties
 * reads the cache setting from a bundled properties file.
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
import com.norvavel.ule.api.service.ShoppingBigOrderService;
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

public class AsyncShoppingBigOrderService extends ShoppingBigOrderService {

	private    static final String TAG = "AsyncShoppingBigOrderService"; //日志TAG名称

	/**
	 * Handler() without a Looper binds to the constructing thread's looper, and every callback
	 * here runs there.
	 */
	Handler _hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) {// 重试
				try {
					getData();//重新请求
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {// 任务事件
				OnHttpTaskEvent(msg);
			}
		}

	};

	final void OnHttpTaskEvent(Message msg) {
		
		httptaskresult mytask = (httptaskresult) msg.obj;//获取处理结果
		
		// arg1 values 2, 3, 4 and 5 select the callback; any other value is dropped.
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
	 * @功能描述 : 从本地数据库获取数据
	 * @param url
	 * @return
	 * 
	 */
	private boolean getFromDb(String url) {
		
		
		boolean isGet = false;//数据获取状态
		
		
		CacheDatabaseObj cacheData = DataDbCacheProvider.get(url);//从缓存获取数据

		if (cacheData != null) {
			
			httptaskresult ret = new httptaskresult(this.config,
					cacheData.data);
			ret.contentEncode = cacheData.encode;//设置编码
			ret.contentLength = cacheData.length;//设置长度
			ret.contentType = cacheData.type;//设置格式
			ret.responseCode = cacheData.ret_code;//设置返回码
			ret.Message = cacheData.msg;//设置信息
			// The expiry long is compared as a string, matching the memory cache's key form; an
			// expired row is removed and false is returned.
			if (isExpired(String.valueOf(cacheData.expired))) {
				// 数据过期
				DataDbCacheProvider.remove(url);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// The result is delivered first, then super.saveToCache stores it in memory only,
				// so the database row is not rewritten.
				Complete(ret);
				// put data to memory
				super.saveToCache(cacheData.expired, ret);
				isGet = true;
			}
		}
		return isGet;
	}

	/**
	 * @功能描述 : 存储数据到数据库
	 * @param expired
	 * @param result
	 * 
	 */
	private void saveToDb(long expired, httptaskresult result) {
		
		
		CacheDatabaseObj cacheData = new CacheDatabaseObj();//缓存数据对象
		// Records this class's fully qualified name in the row alongside the key.
		cacheData.name = this.getClass().getName();//设置类名
		// A non-String Response throws ClassCastException here.
		cacheData.data = (String) result.Response;//设置返回数据
		cacheData.key = key;//设置键
		cacheData.expired = expired;//设置时间
		cacheData.ret_code = result.responseCode;//设置返回码
		cacheData.msg = result.Message;//设置信息
		cacheData.length = result.contentLength;//设置长度
		cacheData.type = result.contentType;//设置内容类型
		cacheData.encode = result.contentEncode;//设置编码
		
		
		if (myExpired) {
			DataDbCacheProvider.update(cacheData);
		} else {
			DataDbCacheProvider.put(cacheData);
		}
	}

	@Override
	public void Error(httptaskresult result) {

		// Each error while _count is positive consumes one retry; e.g. _count 1 gives one delayed
		// retry, and the next error falls to the else branch.
		if (_retryAble && _count > 0) {
			_count--;

			Timer timer = new Timer();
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
				// While myExpired is set, the final error is not reported to the listener.
				if (!myExpired) {
					serviceLinstener.Failure(result);
				}
			}
		}
	}

	
	/**
	 * @param baseUrl
	 * @param appInfo
	 * @param userInfo
	 * @param deviceInfo
	 * @param orderTid
	 * @param regionId
	 * @param newregionId
	 * @param custId
	 * @param canteenId
	 * @param outTid
	 */
	public AsyncShoppingBigOrderService(String baseUrl, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String orderTid,
			String regionId, String newregionId, String custId,
			String canteenId, String outTid) {
		super(baseUrl, appInfo, userInfo, deviceInfo, orderTid, regionId,
				newregionId, custId, canteenId, outTid);
	}

	public Handler GetHttpTaskHandler() {
		return this._hd;
	}

	@Override
	protected void execute(Configitem config) {
		
		runablehttptask4ule task;
		
		try {
			
			// A construction failure is only logged, so the listener hears nothing for that
			// attempt.
			task = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
					config);//在线程中执行
			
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

				// Only the first expiry key is read; an empty map throws NoSuchElementException,
				// which the catch turns into a database lookup.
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
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

	@Override
	protected void getCacheConfig() {
		
		
		// Settings are looked up by this class's fully qualified name; with no entry, the
		// inherited key building applies.
		CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this
				.getClass().getName()); //	获取缓存配置
		if (cacheConfig != null) {
			// getFields returns only public fields, including inherited ones, so a configured name
			// that matches a non-public field adds nothing.
			Field[] fields = this.getClass().getFields();
			StringBuilder mKey = new StringBuilder();
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String mName = cacheConfig.params.get(i);
				for (int j = 0; j < fields.length; j++) {
					if (!mName.equals(fields[j].getName())) {
						continue;
					}
					try {
						// Each matched parameter appends name#value$ in configured order, with a
						// null value written as "null". Example: params orderTid and custId with
						// values T1 and 9 yield URL&orderTid#T1$custId#9$.
						mKey.append(fields[j].getName()).append("#")
								.append(fields[j].get(this)).append("$");
					} catch (IllegalArgumentException e) {
						UleLog.excaption(e);
					} catch (IllegalAccessException e) {
						UleLog.excaption(e);
					}
					// Stops at the first field with that name.
					break;

				}
			}
			// key is the shared field that saveToDb writes into the row.
			key = this.config.URL + "&" + mKey.toString();
		} else {
			super.getCacheConfig();
		}
	}

	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		// Read from the class path; cache takes the entry under this class's fully qualified name,
		// or "0#-1#0" when there is no entry or loading failed with an IOException.
		InputStream stream = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			properties.load(stream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = properties.getProperty(this.getClass().getName(),
				"0#-1#0");
	}
}
