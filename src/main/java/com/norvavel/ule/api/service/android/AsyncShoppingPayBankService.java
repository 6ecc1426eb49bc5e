/*
 * Android asynchronous form of the bank-payment service. Each request runs on runablehttptask4ule
 * with _hd as its handler, and messages on _hd are dispatched to the inherited Start, Progress,
 * Complete and Error callbacks. Cached responses are served from memory first, then from the
 * database, and new ones are saved to both. A failed request is retried by a timer task that posts
 * back to _hd until the retry count is spent.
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
import com.norvavel.ule.api.service.ShoppingPayBankService;
import com.norvavel.ule.api.service.ShoppingPayBankService.BankPayOrderInfo;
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

public class AsyncShoppingPayBankService extends ShoppingPayBankService {
	
	private static final String TAG = "AsyncShoppingPayBankService";
	
	public AsyncShoppingPayBankService(String URL, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String bankcd,
			String tokenid, String shopping_order, BankPayOrderInfo bankpay_order) 
	{
		super(URL, appinfo, userinfo, deviceinfo, bankcd, tokenid,
				shopping_order, bankpay_order);
	}

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the service, so that
	 * thread must have one, and every callback runs on it.
	 */
	Handler _hd = new Handler(new AsyncShoppingPayBankServiceHandler(this));
	
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult ret = (httptaskresult) msg.obj;
		// Any arg1 other than the four listed is ignored.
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
			// An expired row is deleted and false is returned; nothing is delivered to the
			// callbacks.
			if(isExpired(cacheobj.expired+"")) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(ret);
				// Calling super rather than this.saveToCache copies the row into memory without
				// writing it back to the database.
				super.saveToCache(cacheobj.expired, ret);
				result = true;
			}
		}
		return result;
	}

	private void saveToDb(long expired, httptaskresult ret) {
		CacheDatabaseObj cacheobj = new CacheDatabaseObj();
		cacheobj.data = (String)ret.Response;
		cacheobj.key = key;
		cacheobj.expired = expired;
		cacheobj.ret_code = ret.responseCode;
		cacheobj.msg = ret.Message;
		cacheobj.length = ret.contentLength;
		cacheobj.type = ret.contentType;
		cacheobj.encode = ret.contentEncode;
		// With myExpired set, the existing row is updated; otherwise a new one is inserted.
		if(myExpired) {
			DataDbCacheProvider.update(cacheobj);
		} else {
			DataDbCacheProvider.put(cacheobj);
		}
	}
	
	@Override
	public void Error(httptaskresult ret) {
		// Each retry uses up one of _count. With _count at 2, getData is scheduled twice more,
		// each after _delay, before Failure can be sent.
		if (_retryAble && _count > 0) {
			_count--;
			Timer dkm = new Timer();
			dkm.schedule(new AsyncShoppingPayBankServiceTimerTask(this), _delay);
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
				// The map's first key is its expiry string. An empty map throws here, and the
				// catch then falls through to the database lookup.
				String expiredKey = map.keySet().iterator().next();
				httptaskresult task = map.get(expiredKey);
				if(task != null) {
					if(isExpired(expiredKey)) {
						DataMemoryCacheProvider.remove(key);
						// Returning directly keeps getFromDb from running a second time below.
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
		// Looked up by the runtime class name; when the file or the entry is missing, the value is
		// "0#-1#0".
		cache = props.getProperty(className, expired.append("0").append("#")
				.append("-1").append("#").append("0").toString());
	}

}
