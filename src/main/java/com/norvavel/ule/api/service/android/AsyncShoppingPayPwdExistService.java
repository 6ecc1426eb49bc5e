/*
 * Android asynchronous form of the payment-password-existence service. Requests run on
 * runablehttptask4ule with _hd as its handler, and errors are retried through a timer task that
 * posts to _hd. Responses are cached in memory and in the database, with memory tried first. The
 * cache key can be built from configured public fields of this object, and database rows also
 * record the class name.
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
import com.norvavel.ule.api.service.ShoppingPayPwdExistService;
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

public class AsyncShoppingPayPwdExistService extends
		ShoppingPayPwdExistService {

	private static final String TAG = "AsyncShoppingPayPwdExistService";
	
	public AsyncShoppingPayPwdExistService(String URL, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String virtual_cd,
			String card_num, String ip, String sign_type,
			String order_no) {
		super(URL, appinfo, userinfo, deviceinfo, virtual_cd, card_num, ip,
				sign_type, order_no);
	}
	
	/**
	 * Bound to the constructing thread's Looper; all handler callbacks, including retries, run on
	 * that thread.
	 */
	Handler _hd = new Handler(new AsyncShoppingPayPwdExistServiceHandler(this));
	
	final void OnHttpTaskEvent(Message msg) {
		
		httptaskresult ret = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(ret);
			break;
		case 3:
			Progress(ret);
			break;
		case 5:
			Complete(ret);
			break;
		case 4:
			Error(ret);
			break;
		}
		
	}
	
	private boolean getFromDb(String key) {
		boolean result = false;
		CacheDatabaseObj cacheobj = DataDbCacheProvider.get(key);
		if(cacheobj != null) {
			httptaskresult ret = new httptaskresult(config, cacheobj.data);
			ret.contentEncode = cacheobj.encode;
			ret.contentLength = cacheobj.length;
			ret.contentType = cacheobj.type;
			ret.responseCode = cacheobj.ret_code;
			ret.Message = cacheobj.msg;
			if(isExpired(cacheobj.expired+"")) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(ret);
				// Going through super keeps this copy out of the database it was just read from.
				super.saveToCache(cacheobj.expired, ret);
				result = true;
			}
		}
		return result;
	}

	private void saveToDb(long expired, httptaskresult ret) {
		CacheDatabaseObj cacheobj = new CacheDatabaseObj();
		// Tags the row with the runtime class name.
		cacheobj.name = this.getClass().getName();
		cacheobj.data = (String)ret.Response;
		cacheobj.key = key;
		cacheobj.expired = expired;
		cacheobj.ret_code = ret.responseCode;
		cacheobj.msg = ret.Message;
		cacheobj.length = ret.contentLength;
		cacheobj.type = ret.contentType;
		cacheobj.encode = ret.contentEncode;
		if(myExpired) {
			DataDbCacheProvider.update(cacheobj);
		} else {
			DataDbCacheProvider.put(cacheobj);
		}
	}
	
	@Override
	public void Error(httptaskresult ret) {
		// Retries stop once _count reaches 0. Failure is then sent unless myExpired is set or no
		// listener exists.
		if (_retryAble && _count > 0) {
			_count--;
			Timer dkm = new Timer();
			// A fresh Timer is created for each retry, and the task posts to _hd after _delay
			// milliseconds.
			dkm.schedule(new AsyncShoppingPayPwdExistServiceTimerTask(this), _delay);
		} else {
			if (this.serviceLinstener != null && !myExpired) {
				this.serviceLinstener.Failure(ret);
			}
		}
	}
	
	/**
	 * 获取处理http请求线程的handler
	 */
	public Handler GetHttpTaskHandler() {
		return _hd;
	}
	
	/**
	 * 使用http请求线程，执行请求任务
	 */
	@Override
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule rt=new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),config);
			rt.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {
		boolean result = false;
		try {
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider.get(key);
			if(map != null) {
				// The expiry string is the map's first key. An empty map throws here, and the
				// catch sends the lookup to the database.
				String expiredKey = map.keySet().iterator().next();
				httptaskresult task = map.get(expiredKey);
				if(task != null) {
					if(isExpired(expiredKey)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(task);
						result = true;
					}
				}
			}
		} catch (Exception e){
			UleLog.excaption(e);
		}
		if(!result) {
			result = getFromDb(key);
		}
		return result;
	}
	
	@Override
	protected void getCacheConfig() {
		// Config entries are keyed by the runtime class name; without one, the inherited key logic
		// is used.
		CacheConfig cache = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
		if(cache != null) {
			// getFields returns only public fields, including inherited ones, so a listed param
			// that matches no public field is skipped.
			Field[] fields = this.getClass().getFields();
			StringBuilder paramSB = new StringBuilder();
			// Entries follow the order of cache.params, each written as name#value$. For example,
			// params order_no then sign_type with values A1 and S give "order_no#A1$sign_type#S$",
			// and a null value appears as "null".
			for (int i = 0; i < cache.params.size(); i++) {
				String param = cache.params.get(i);
				for (int j = 0; j < fields.length; j++) {
					if (param.equals(fields[j].getName())) {
						try {
							paramSB.append(fields[j].getName()).append("#")
									.append(fields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			// The key is the request URL, then "&", then the built segment, for example
			// URL&order_no#A1$sign_type#S$.
			key = config.URL + "&" + paramSB.toString();
		} else {
			super.getCacheConfig();
		}
	}
	
	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		saveToDb(expired, ret);
	}
	
	@Override
	protected void setCacheByProperties() {
		Properties props = new Properties();
		InputStream input = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(input!=null)props.load(input);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// className为调用该方法的子类类名
		String className = this.getClass().getName();
		// The default "0#-1#0" applies when the properties file or this class's entry is missing.
		cache = props.getProperty(className, "0#-1#0");
	}

}
