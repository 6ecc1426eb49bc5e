/*
 * Runs the special-zone request as a background HTTP task whose events arrive on a Handler and are
 * passed to the inherited callbacks. getCache serves a live memory entry, otherwise a live
 * database row, which is then copied to memory; expired entries at either level are removed.
 * saveToCache writes memory and database, and failed requests are retried after a delay while
 * retries remain.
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
import com.norvavel.ule.api.service.ShoppingGetNewSpecialZoneService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingGetNewSpecialZoneService extends
		ShoppingGetNewSpecialZoneService {

	private static final String TAG = "AsyncShoppingGetSpecialZoneService";

	public AsyncShoppingGetNewSpecialZoneService(String _apikey,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String method, String versionstamps, String cid,
			String isreturncatid, String isvalid) {
		super(_apikey, appInfo, userInfo, deviceInfo, method, versionstamps,
				cid, isreturncatid, isvalid);
	}

	@Override
	protected boolean getCache(String _config) {
		// isExpired receives the first key of the memory map, the same role getFromDb gives the
		// stored expiry. Any exception here is logged and the database is tried instead.
		try {
			HashMap<String, httptaskresult> m = DataMemoryCacheProvider
					.get(_config);
			if (m != null) {
				String key = m.keySet().iterator().next();
				httptaskresult result = m.get(key);
				if (result != null) {
					if (isExpired(key)) {
						DataMemoryCacheProvider.remove(_config);
						return this.getFromDb(_config);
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
		return this.getFromDb(_config);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult m) {
		super.saveToCache(expired, m);
		saveToDb(expired, m);
	}

	// 从数据库取缓存
	private boolean getFromDb(String _config) {
		// The rebuilt result carries the stored body, encoding, length, type, code and message
		// under the current config. super.saveToCache refills only memory, so the row is not
		// rewritten.
		CacheDatabaseObj obj = DataDbCacheProvider.get(_config);
		if (obj != null) {

			httptaskresult result = new httptaskresult(config, obj.data);
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			if (isExpired(String.valueOf(obj.expired))) {
				// 已过期, 删除
				DataDbCacheProvider.remove(_config);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				super.saveToCache(obj.expired, result);
				return true;
			}
		}
		return false;
	}

	// 缓存到db
	private void saveToDb(long expired, httptaskresult m) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Requires Response to be a String; the row uses the inherited key and is updated when
		// myExpired is set, inserted otherwise.
		obj.data = (String) m.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = m.responseCode;
		obj.msg = m.Message;
		obj.length = m.contentLength;
		obj.type = m.contentType;
		obj.encode = m.contentEncode;
		if (myExpired)
			DataDbCacheProvider.update(obj);
		else
			DataDbCacheProvider.put(obj);
	}

	/**
	 * Created without a Looper argument, so its messages are handled on the thread that
	 * constructed the service, which must have a Looper; 2046 calls getData directly there.
	 */
	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: retry request, 100: http task event
			if (msg.what == 2046) {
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

	final void OnHttpTaskEvent(Message msg) {
		httptaskresult returnval = (httptaskresult) msg.obj;
		// Unrecognised arg1 values are ignored; msg.obj must be an httptaskresult.
		switch (msg.arg1) {
		case 2:
			Start(returnval);
			break;
		case 5:
			Complete(returnval);
			break;
		case 4:
			Error(returnval);
			break;
		case 3:
			Progress(returnval);
			break;
		}
	}

	@Override
	public void Error(final httptaskresult result) {
		// Retries count _count down to zero, each delayed by _delay milliseconds on a new Timer
		// that only posts a message. When retries end or are disabled, Failure goes to the
		// listener whenever one is set.
		if (_retryAble && _count > 0) {
			_count--;
			new Timer().schedule(new TimerTask() {
				public void run() {
					try {
						Message message = taskHandler.obtainMessage(2046);
						taskHandler.sendMessage(message);

					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			}, _delay);
		} else if (serviceLinstener != null)
			serviceLinstener.Failure(result);
	}

	public Handler GetHttpTaskHandler() {
		return this.taskHandler;
	}

	@Override
	protected void execute(final Configitem config) {
		try {
			// A construction failure is only logged; no callback fires.
			runablehttptask4ule runable = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(), config);
			runable.start();
		} catch (httptaskException es) {
			UleLog.excaption(es);
		}
	}
}
