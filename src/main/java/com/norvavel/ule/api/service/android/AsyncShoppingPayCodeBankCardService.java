/*
 * Android asynchronous form of the pay-code bank-card service. Requests run on runablehttptask4ule
 * and report back through _hd, which hands each message to OnHttpTaskEvent and from there to the
 * inherited callbacks. Responses are cached both in memory and in the database. A lookup tries
 * memory first and refills memory from a database hit. On error, a timer task re-posts to _hd to
 * call getData again while retries remain.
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
import com.norvavel.ule.api.service.ShoppingPayCodeBankCardService;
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

public class AsyncShoppingPayCodeBankCardService extends
		ShoppingPayCodeBankCardService {
	
	private static final String TAG = "AsyncShoppingPayCodeBankCardService";

	public AsyncShoppingPayCodeBankCardService(String URL, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String bankcard_cd,
			String amount, String shopping_order, String staticPwd,
			String dynamicPwd, String bankRet) {
		super(URL, appinfo, userinfo, deviceinfo, bankcard_cd, amount,
				shopping_order, staticPwd, dynamicPwd, bankRet);
	}

	/**
	 * As a field initializer, this runs after the superclass constructor. It binds to the current
	 * thread's Looper, so construction needs a thread that has one.
	 */
	Handler _hd = new Handler(new AsyncShoppingPayCodeBankCardServiceHandler(this));

	final void OnHttpTaskEvent(Message msg) {

		// The cast assumes that every message routed here carries an httptaskresult or null in
		// obj.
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
			// The expiry is turned into a string so it goes through the same isExpired check as
			// the memory entry's key.
			if(isExpired(cacheobj.expired+"")) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(ret);
				// Only the memory layer is refilled; this.saveToCache would also put the row back
				// into the database.
				super.saveToCache(cacheobj.expired, ret);
				result = true;
			}
		}
		return result;
	}

	private void saveToDb(long expired, httptaskresult ret) {
		CacheDatabaseObj cacheobj = new CacheDatabaseObj();
		// Response is cast to String, so a non-String response throws ClassCastException here.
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
		// A retry needs both _retryAble and a positive _count. Once _count reaches 0, control
		// falls to the Failure branch.
		if (_retryAble && _count > 0) {
			_count--;
			Timer dkm = new Timer();
			dkm.schedule(new AsyncShoppingPayCodeBankCardServiceTimerTask(this), _delay);
		} else {
			// No failure is reported while myExpired is set or when no listener is registered.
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
			// If construction throws, the error is only logged and no callback follows from this
			// call.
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
		// Covers a missing entry, a null value and any exception above.
		if(!result) {
			result = getFromDb(key);
		}
		return result;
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
		StringBuilder expired = new StringBuilder();
		// className为调用该方法的子类类名
		String className = this.getClass().getName();
		// Looked up under the concrete class name, defaulting to "0#-1#0" when the file or the key
		// is absent.
		cache = props.getProperty(className, expired.append("0").append("#")
				.append("-1").append("#").append("0").toString());
	}

}
