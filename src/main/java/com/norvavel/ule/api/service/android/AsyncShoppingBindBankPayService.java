/*
 * Adds Android execution, delayed retry and a two-level response cache (memory, then database) to
 * the inherited request logic. getCache is tried first and calls Complete on a hit; otherwise
 * execute starts a background HTTP task that reports back through the Handler _hd. _hd dispatches
 * task events to Start, Progress, Complete or Error, and Error either schedules a retry through
 * the same Handler or hands the failure to the listener. saveToCache keeps both cache layers
 * filled with the same expiry.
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
import com.norvavel.ule.api.service.ShoppingBindBankCodeService.BindBanckCardInfo;
import com.norvavel.ule.api.service.ShoppingBindBankPayService;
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

public class AsyncShoppingBindBankPayService extends ShoppingBindBankPayService {
	private static final String TAG = "AsyncShoppingBindBankPayService";

	public AsyncShoppingBindBankPayService(String api_url,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String order_id, String return_url, String pay_method,
			BindBanckCardInfo bankinfo, String card_no) {
		super(api_url, appInfo, userInfo, deviceInfo, order_id, return_url,
				pay_method, bankinfo, card_no);
	}
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs this service;
	 * retries and task callbacks therefore execute there. what 2046 is the retry message posted by
	 * Error, 100 carries a task event, and any other code is ignored.
	 */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 收到实际任务的重试信息,重试实际任务
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {
				// 收到的实际任务的返回信息
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 * arg1 selects the callback: 2 start, 3 progress, 5 complete, 4 error. Other values are
	 * dropped silently, and msg.obj must be an httptaskresult or the cast fails.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(result);
			break;
		case 3:
			Progress(result);
			break;
		case 5:
			Complete(result);
			break;
		case 4:
			Error(result);
			return;
		}
	}

	/**
	 * Returns true only for an unexpired row. On a hit it calls Complete and copies the row into
	 * the memory cache so the next lookup is served from memory; an expired row is deleted and
	 * false tells the caller to fetch.
	 */
	private boolean getFromDb(String cache_key) {
		CacheDatabaseObj dbobj = DataDbCacheProvider.get(cache_key);
		if (dbobj != null) {
			httptaskresult result = new httptaskresult(config, dbobj.data);
			result.contentEncode = dbobj.encode;
			result.contentLength = dbobj.length;
			result.contentType = dbobj.type;
			result.responseCode = dbobj.ret_code;
			result.Message = dbobj.msg;
			// The row stores expiry as a long, but isExpired takes a string, so 12345 becomes
			// "12345".
			if (isExpired((new StringBuilder()).append(dbobj.expired)
					.toString())) {
				DataDbCacheProvider.remove(cache_key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				super.saveToCache(dbobj.expired, result);
				return true;
			}
		}
		return false;
	}

	/**
	 * The row is keyed by the field key, not by a parameter; it is updated when myExpired is true
	 * and inserted otherwise.
	 */
	private void saveToDb(long _expired, httptaskresult result) {
		CacheDatabaseObj dbobj = new CacheDatabaseObj();
		dbobj.data = (String) result.Response;
		dbobj.key = key;
		dbobj.expired = _expired;
		dbobj.ret_code = result.responseCode;
		dbobj.msg = result.Message;
		dbobj.length = result.contentLength;
		dbobj.type = result.contentType;
		dbobj.encode = result.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(dbobj);
		} else {
			DataDbCacheProvider.put(dbobj);
		}
	}

	@Override
	public void Error(httptaskresult result) {
		// Example: with _count at 2, the first two failures each schedule a retry and leave 0, so
		// the third failure reaches the listener.
		if (_retryAble && _count > 0) {
			_count--;
			// Each retry gets its own Timer thread, which only posts message 2046 so that getData
			// runs on the Handler's thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			}, _delay);
		} else {
			if (serviceLinstener != null) {
				// Failure is not reported while myExpired is true.
				if (!myExpired) {
					serviceLinstener.Failure(result);
				}
			}
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			// The task is given _hd, so its events come back through handleMessage.
			runablehttptask4ule task = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String cache_key) {
		try {
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider
					.get(cache_key);
			if (map != null) {
				// A memory entry is a map whose first key is the expiry string and whose value is
				// the response; only that first key is read. An empty map makes next() throw, and
				// the catch then falls through to the database.
				String exp1 = map.keySet().iterator().next();
				httptaskresult result = (httptaskresult) map.get(exp1);
				if (result != null) {
					if (isExpired(exp1)) {
						DataMemoryCacheProvider.remove(cache_key);
						return getFromDb(cache_key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		// Reached when memory yields nothing usable: a null map, a null result, or an exception.
		return getFromDb(cache_key);
	}

	@Override
	protected void saveToCache(long _expired, httptaskresult result) {
		// The memory write goes first, then the database copy with the same expiry.
		super.saveToCache(_expired, result);
		saveToDb(_expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		InputStream is = getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			p.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The cache setting is looked up under the fully qualified class name, with "0#-1#0" when
		// absent. An IOException during loading is only logged, so whatever was read before it is
		// kept.
		cache = p.getProperty(getClass().getName(), "0#-1#0");
	}

}
