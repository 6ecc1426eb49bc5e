/*
 * Android version of the password-change service that runs its request off the calling thread and
 * reports back through a Handler. A background HTTP task posts its start, progress, error and
 * completed events to the handler, and OnHttpTaskEvent passes each one to the matching callback.
 * Responses are cached at two levels: getCache checks the in-memory cache first and then the
 * database, and saveToCache writes to both. A failed request is retried after a delay, up to a
 * counter's limit, by posting a message that runs getData again.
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
import com.norvavel.ule.api.service.ShoppingChangePwdService;
import com.norvavel.ule.api.service.ShoppingChangePwdService.ChangePwdInfo;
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

public class AsyncShoppingChangePwdService extends ShoppingChangePwdService {

	private static final String TAG = "AsyncShoppingChangePwdService";
	
	/**
	 * Created without a Looper, so the handler binds to the thread that constructs the service,
	 * and that thread must have a Looper. 2046 is the retry message that Error's timer posts, and
	 * 100 carries HTTP task events.
	 */
	Handler _hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) {
				try {
					// Exceptions from the retried request are logged here so they do not escape
					// handleMessage on the handler's thread.
					getData();
				}
				catch (Exception ex) {
					UleLog.excaption(ex);
				}
			}
			else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		};
	};

	public AsyncShoppingChangePwdService(String strToken, AppInfo info,
			UserInfo userInfo, DeviceInfo deviceInfo, String strOldPwd,
			String strNewPwd, String strReEnterPwd, ChangePwdInfo changePwdPara) {
		super(strToken, info, userInfo, deviceInfo, strOldPwd, strNewPwd, strReEnterPwd, changePwdPara);
	}

	/**
	 * msg.obj must be an httptaskresult, and any arg1 value not handled below is ignored.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult re = (httptaskresult) msg.obj;
		// arg1: 2 start, 3 progress, 4 error, 5 completed
		switch (msg.arg1) {
		case 2:
			Start(re);
			break;
		case 5:
			Complete(re);
			break;
		case 4:
			Error(re);
			break;
		case 3:
			Progress(re);
			break;
		}
	}

	/**
	 * Returns true only when a database entry exists and has not expired. In that case the result
	 * is delivered through Complete before returning. An expired entry is deleted and false is
	 * returned.
	 */
	private boolean getFromDb(String key) {
		CacheDatabaseObj cacheObj = DataDbCacheProvider.get(key);
		if (cacheObj != null) {
			httptaskresult re = new httptaskresult(config, cacheObj.data);
			re.contentEncode = cacheObj.encode;
			re.contentLength = cacheObj.length;
			re.contentType = cacheObj.type;
			re.responseCode = cacheObj.ret_code;
			re.Message = cacheObj.msg;
			if (isExpired(String.valueOf(cacheObj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(re);
				// Calls the superclass method so only the memory cache is refilled; this class's
				// override would also write the row back to the database.
				super.saveToCache(cacheObj.expired, re);
				return true;
			}
		}
		return false;
	}

	/**
	 * The row is stored under the key field, not a parameter, and re.Response must be a String or
	 * null for the cast to succeed.
	 */
	private void saveToDb(long expired, httptaskresult re) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) re.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = re.responseCode;
		obj.msg = re.Message;
		obj.length = re.contentLength;
		obj.type = re.contentType;
		obj.encode = re.contentEncode;
		// When myExpired is set, the existing row is updated instead of a new one being inserted.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}
	
	@Override
	public void Error(httptaskresult re) {
		// The retry budget is _count: starting at 2, the first two errors drop it to 1 and then 0
		// and schedule retries, and the third error reaches the failure branch.
		if (_retryAble && _count > 0) {
			_count--;

			// Each retry gets its own Timer. The task only posts 2046, so getData runs on the
			// handler's thread and not on the timer thread.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			timer.schedule(task, _delay);
		} else {
			// Failure is not reported while myExpired is set.
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(re);
		}
	}
	
	public Handler GetHttpTaskHandler() {
		return _hd;
	}
	
	@Override
	protected void execute(Configitem config) {
		try {
			// The task reports back through _hd. If it cannot be created or started, the error is
			// only logged and no listener callback fires.
			new runablehttptask4ule(this.getExcecutor(), this
					.GetHttpTaskHandler(), config).start();
		} catch (httptaskException ex) {
			UleLog.excaption(ex);
		}
	}

	@Override
	protected boolean getCache(String url) {
		try {
			HashMap<String, httptaskresult> cache = (HashMap<String, httptaskresult>) DataMemoryCacheProvider
					.get(url);
			
			if (cache != null) {
				// Each memory entry is a map whose first key is the expiry string, used to check
				// whether the result is stale. An empty map throws here, and the catch below then
				// falls back to the database.
				String expired = cache.keySet().iterator().next();
				httptaskresult re = cache.get(expired);
				if (re != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(url);
						return getFromDb(url);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(re);
					return true;
				}
			}
		}
		catch (Exception e) {
			UleLog.excaption(e);
		}
		
		// Reached when the memory cache has no usable entry or a lookup step threw.
		return getFromDb(url);
	}


	@Override
	protected void saveToCache(long expired, httptaskresult re) {
		// Memory is written before the database row.
		super.saveToCache(expired, re);
		saveToDb(expired, re);
	}
	
	@Override
	protected void setCacheByProperties() {
		Properties maps = new Properties();
		InputStream is = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			maps.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The property key is this class's full name. If it is absent, the default string is used.
		cache = maps.getProperty(this.getClass().getName(), "0#" + (-1) + "#0");
	}
	
}
