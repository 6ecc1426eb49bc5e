/*
 * Runs a search-suggestion request asynchronously and answers from a two-level cache, memory
 * first, then the database. execute starts an HTTP task whose events return through the handler
 * field to OnHttpTaskEvent, which calls Start, Progress, Error or Complete. The cache setting and
 * key come from a per-class configuration when one is registered. A hit calls Complete directly,
 * and saveToCache stores each result in memory through the parent and then in the database.
 * Failures are retried through a Timer task that posts back to the same handler.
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
import com.norvavel.ule.api.service.ShoppingSearchSuggestionService;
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

public class AsyncShoppingSearchSuggesionService extends
		ShoppingSearchSuggestionService {

	private static final String TAG = "AsyncShoppingSearchSuggesionService";
	Handler handler = new AsyncShoppingSearchSuggesionServiceHandler(this);
	/**
	 * Looked up by this class's name; null when no configuration is registered for it.
	 */
	CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs
			.get(this.getClass().getName());

	/**
	 * 
	 * @param appInfo
	 *            appInfo.Lang:zh-CN/zh-TW/.. 语言
	 *            ,appInfo.CityCode:1100/1200/1300/... 城市编码
	 *            ,appInfo.Channel：渠道编码
	 * @param userInfo
	 *            userId:-1/..... 当未登入或非会員状态下传送-1;如是会員登入的话传送会員ID userId:-1/.....
	 *            appSessionId:null/.... 当appSessionId为null时，userId传送-1;有值时传送登入后的Id值
	 * @param deviceInfo
	 *            Longitude：经度 .0/... Latitude：纬度 .0/... Dpi:显示解析度160/320 Time :
	 *            0/.... 机器时间 IMEI: 机器号码
	 * @param clmID
	 *            请求的clmID
	 * @param marketID
	 *            请求的marketID
	 * @param baseInfo
	 *            请求的baseInfo
	 * @param sort
	 *            排序条件 排序条件 1/2/3/4 1:人气，2:價格低>>高，3:讨论，4:价格高>>低
	 */
	public AsyncShoppingSearchSuggesionService(String URL, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String clmID,
			String marketID, String baseInfo, String sort) {
		super(URL, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo,
				sort);
		// Field initializers run after super(...) returns, so cacheConfig is already set when this
		// check runs.
		if (cacheConfig == null) {
			this.cache = "0#-1#0";
		} else {
			this.cache = cacheConfig.cfg;
		}
	}

	final void OnHttpTaskEvent(final Message msg) {
		httptaskresult ret = (httptaskresult) msg.obj;
		// arg1 picks the callback: 2 start, 3 progress, 4 error, 5 complete; other codes are
		// ignored.
		switch (msg.arg1) {
		case 2:
			Start(ret);
			break;
		case 3:
			Progress(ret);
			break;
		case 4:
			Error(ret);
			break;
		case 5:
			Complete(ret);
			break;
		default:
			break;
		}
	}

	/**
	 * 从数据库中获取数据
	 * @param cacheKey 
	 * @return 如数据有效，命中并直接调用Complete方法填返回true，失败返回false
	 */
	private boolean getFromDb(String cacheKey)
	{
		CacheDatabaseObj dbo = DataDbCacheProvider.get(cacheKey);
		if (dbo != null) {
			// Rebuilt before the expiry check; an expired row is deleted and counts as a miss.
			httptaskresult ret = new httptaskresult(this.config, dbo.data);
			ret.contentEncode = dbo.encode;
			ret.contentLength = dbo.length;
			ret.contentType = dbo.type;
			ret.responseCode = dbo.ret_code;
			ret.Message = dbo.msg;
			if (isExpired(String.valueOf(dbo.expired))) {
				//已失效
                DataDbCacheProvider.remove(cacheKey);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// After delivering the hit, the parent's saveToCache is called, not the override,
				// so the row goes into memory without being written back to the database.
				Complete(ret);
				//保存到内存
				super.saveToCache(dbo.expired, ret);
				return true;
			}
		}
		return false;
	}
	/**
	 * 保存DB缓存
	 * @param expired
	 * @param result
	 */
	private void saveToDb(long expired, httptaskresult result)
	{
		//保存到数据库
		CacheDatabaseObj fo = new CacheDatabaseObj();
		fo.name = this.getClass().getName();
		fo.data = (String) result.Response;
		fo.key = this.key;
		fo.expired = expired;
		fo.ret_code = result.responseCode;
		fo.msg = result.Message;
		fo.length = result.contentLength;
		fo.type = result.contentType;
		fo.encode = result.contentEncode;
		// myExpired chooses between updating the stored row for this key and inserting a new one.
		if (this.myExpired) {
			DataDbCacheProvider.update(fo);
		} else {
			DataDbCacheProvider.put(fo);
		}
	}
	@Override
	public void Error(httptaskresult ret) {
		// Each failure while retries remain spends one and schedules a retry after _delay; with
		// _count at 2, the third failure is the first one not retried.
		if (_retryAble && _count > 0) {
			_count--;
			Timer t = new Timer();
			t.schedule(new AsyncShoppingSearchSuggesionServiceRetryTask(this),
					_delay);
		} else {
			// With retries spent, the listener hears of the failure only while myExpired is false.
			if (serviceLinstener != null && !this.myExpired)
				serviceLinstener.Failure(ret);
		}
	}

	/**
	 * 异步方法需要，供重试使用，请勿自行调用
	 * 
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return handler;
	}

	@Override
	protected void execute(Configitem config)
	{
		try {
			// An httptaskException is only logged, so neither Error nor the listener sees it.
			new runablehttptask4ule(
					getExcecutor(), this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	@Override
	protected boolean getCache(String cachKey) {
		//查询内存缓存
		try {
			HashMap<String, httptaskresult> data = DataMemoryCacheProvider
					.get(cachKey);
			if (data != null) {
				// The entry's first key is the expiry value isExpired checks; an empty map throws
				// here, and the catch falls back to the database.
				String key = data.keySet().iterator().next();
				httptaskresult ret = data.get(key);
				if (ret != null) {
					//无论如何存在数据则表示命中
					if (isExpired(key)) {
						//内存缓存已失效
						DataMemoryCacheProvider.remove(cachKey);
						return getFromDb(cachKey);
					} else {
						//在有效期内的内存缓存
						UleLog.info(TAG, "GET data from memory cache");
						Complete(ret);
						return true;
					}
				}
			}
		} catch (Exception ex) {
			UleLog.excaption(ex);
		}
		//没有找到内存缓存，则查看数据库缓存
		return getFromDb(cachKey);
	}

	@Override
	protected void getCacheConfig() {
		if (cacheConfig != null) {
			// getFields returns public fields, inherited ones included, so a param naming no
			// public field adds nothing. Pairs follow the order of params: params a and b holding
			// 1 and 7 give the key config.URL + "&a#1$b#7$".
			Field[] fs = this.getClass().getFields();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String p = cacheConfig.params.get(i);
				for (int j = 0; j < fs.length; j++) {
					if (p.equals(fs[j].getName())) {
						try {
							sb.append(fs[j].getName()).append("#")
									.append(fs[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			key = config.URL + "&" + sb.toString();
		} else {
			super.getCacheConfig();
		}

	}
	/**
	 * 保存缓存
	 * 
	 * @param expired
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		saveToDb(expired,ret);
		
	}

	@Override
	protected void setCacheByProperties() {
		Properties props = new Properties();
		// Read through the class's resource lookup, so the file must be on the classpath at this
		// path.
		InputStream in = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The class name is the property key. A missing entry or file, or an IOException while
		// loading, leaves the "0#-1#0" default.
		cache = props.getProperty(this.getClass().getName(), "0#-1#0");
		 UleLog.debug(TAG, "setCacheByProperties cache: "+cache);
	}

}
