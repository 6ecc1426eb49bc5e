/*
 * Runs the request built by ShoppingHQRegisterService on a background task and returns its results
 * through an Android Handler, consulting memory and database caches first. The second constructor
 * also passes a partyId to the superclass. Handler messages with what 100 are dispatched by arg1,
 * and Error reschedules getData through a what 2046 message after _delay. saveToCache stores to
 * both layers, and setCacheByProperties reads the cache setting from a bundled properties file.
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
import com.norvavel.ule.api.service.ShoppingHQRegisterService;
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

public class AsyncShoppingHQRegisterService extends ShoppingHQRegisterService {

	private static final String TAG = "AsyncShoppingHQRegisterService";

	public AsyncShoppingHQRegisterService(String rootUrl,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String token,
			String lang, String format, String eventId) {
		super(rootUrl, appInfo, userInfo, deviceInfo, token, lang, format, eventId);
	}

	public AsyncShoppingHQRegisterService(String rootUrl,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String token,
			String lang, String format, String eventId, String partyId) {
		super(rootUrl, appInfo, userInfo, deviceInfo, token, lang, format, eventId, partyId);
	}
	
	/**
	 * Needs a Looper on the constructing thread, because the no-argument Handler binds to it; all
	 * callbacks arrive there.
	 */
	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2046) { // retry handler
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
	
	/**
	 * Dispatch table: arg1 2 goes to Start, 3 to Progress, 4 to Error and 5 to Complete, and
	 * anything else is ignored. msg.obj must be a httptaskresult or the cast fails.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult res = (httptaskresult) msg.obj;

		switch (msg.arg1) {
		case 2:
			this.Start(res);
			break;
		case 3:
			this.Progress(res);
			break;
		case 4:
			this.Error(res);
			break;
		case 5:
			this.Complete(res);
			break;
		default:
			break;
		}
	}

	/**
	 * Database fallback: an expired row is removed, and false tells the caller to go to the
	 * network. A live row completes the request and is copied into memory.
	 */
	private boolean getFromDb(String key) {
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult res = new httptaskresult(this.config, obj.data);
			res.contentEncode = obj.encode;
			res.contentLength = obj.length;
			res.contentType = obj.type;
			res.responseCode = obj.ret_code;
			res.Message = obj.msg;
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				this.Complete(res);
				// super bypasses this class's saveToCache, which would write the row just read
				// back to the database.
				super.saveToCache(obj.expired, res);
				return true;
			}
		}
		return false;
	}

	private void saveToDb(long expired, httptaskresult res) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// The body must be a String for this cast; the row uses the inherited key.
		obj.data = (String) res.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = res.responseCode;
		obj.msg = res.Message;
		obj.length = res.contentLength;
		obj.type = res.contentType;
		obj.encode = res.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	/**
	 * With _count 3 and retrying enabled, three failures each schedule a retry after _delay ms,
	 * and the fourth reaches Failure unless myExpired is true.
	 */
	@Override
	public void Error(httptaskresult res) {
		if (this._retryAble && this._count > 0) {
			this._count--;
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						// Posting from the timer thread keeps getData on the handler's thread.
						Message msg = taskHandler
								.obtainMessage(2046);
						taskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, this._delay);
		} else if (this.serviceLinstener != null && !myExpired) {
			this.serviceLinstener.Failure(res);
		}
	}

	public Handler GetHttpTaskHandler() {
		return taskHandler;
	}

	@Override
	protected void execute(Configitem config) {
		try {
			new runablehttptask4ule(this.getExcecutor(),
					this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * true means Complete was already called with cached data. An expired memory entry is dropped
	 * before the database is tried, and any exception also falls back to the database.
	 */
	@Override
	protected boolean getCache(String key) {
		try{
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider.get(key);
			if (map != null) {
				String k = map.keySet().iterator().next();
				httptaskresult res = map.get(k);
				if (res != null) {
					if (isExpired(k)) {
						DataMemoryCacheProvider.remove(key);
						boolean flag = getFromDb(key);
						return flag;
					}
					UleLog.info(TAG, "GET data from memory cache");
					this.Complete(res);
					return true;
				}
			}
		}catch(Exception ex){
			UleLog.excaption(ex);
		}
		return getFromDb(key);		
	}

	@Override
	protected void saveToCache(long expired, httptaskresult res) {
		super.saveToCache(expired, res);
		saveToDb(expired, res);
	}
	
	/**
	 * If the resource is absent or unreadable, the default value is kept; the property name is the
	 * runtime class name.
	 */
	@Override
	protected void setCacheByProperties(){
		Properties pro = new Properties();
		InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(is!=null)pro.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}		
		cache = pro.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
