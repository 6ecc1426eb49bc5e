/*
 * Runs the shopping point check through an asynchronous HTTP task, with a memory cache backed by a
 * database cache and delayed retries. Its cache settings come from
 * UleApiForAndroidConfig.cacheConfigs when that map has an entry for this class; the entry also
 * decides how the cache key is built from the service's public fields. Without an entry, a default
 * cache string and the superclass key apply. getCache serves fresh hits, execute fetches on a
 * miss, and _hd routes task events and retry ticks on the creating thread.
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
import com.norvavel.ule.api.service.ShoppingCheckPointService;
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

public class AsyncShoppingCheckPointService extends
		ShoppingCheckPointService {

	private static final String TAG = "AsyncShoppingCheckPointService";
	Handler _hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 2046: resubmit request, 100: http task event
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

	// 接管事件处理
	final void OnHttpTaskEvent(Message msg) {

		httptaskresult result = (httptaskresult) msg.obj;

		// arg1 selects the stage: 2 start, 3 progress, 4 error, 5 complete; other values are
		// dropped.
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
		default:
			break;
		}
	}

	private boolean getFromDb(String key) {
		CacheDatabaseObj database = DataDbCacheProvider.get(key);

		if (database != null) {

			httptaskresult result = new httptaskresult(config, database.data);
			result.contentEncode = database.encode;
			result.contentLength = database.length;
			result.contentType = database.type;
			result.responseCode = database.ret_code;
			result.Message = database.msg;

			// The stored expiry is a long, turned into the string form that isExpired also
			// receives for memory entries.
			if (isExpired(String.valueOf(database.expired))) {
				// 从数据库清除
				DataDbCacheProvider.remove(key);
				return false;
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);

				// Going through super refills only memory, avoiding a second database write of the
				// row just read.
				super.saveToCache(database.expired, result);
			}

			return true;
		}
		return false;

	}

	public AsyncShoppingCheckPointService(String number,AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String mobile,
			String foDate, String venderId, String pointValue,
			String stoTyp, String ruleNo, String interface_m, String stores) {

		super(number,  appInfo, userInfo, deviceInfo, mobile, foDate,
				venderId, pointValue, stoTyp, ruleNo, interface_m, stores);

		// Looked up by fully qualified class name. A missing entry leaves cacheConfig null and
		// sets the default cache string, which also sends getCacheConfig to the superclass.
		cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this.getClass()
				.getName());
		if (cacheConfig == null)
			this.cache = "0#-1#0";
		else
		this.cache = cacheConfig.cfg;

	}

	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj database = new CacheDatabaseObj();
		// The row also records the class name, which the other async shopping services leave
		// unset.
		database.name = this.getClass().getName();
		database.data = (String) result.Response;
		database.key = key;
		database.expired = expired;
		database.ret_code = result.responseCode;
		database.msg = result.Message;
		database.length = result.contentLength;
		database.type = result.contentType;
		database.encode = result.contentEncode;
		if (myExpired)
			DataDbCacheProvider.update(database);
		else
			DataDbCacheProvider.put(database);
	}

	@Override
	public void Error(final httptaskresult result) {
		// Retries while _retryAble holds and _count is positive, using one count per retry.
		if (_retryAble && _count > 0) {

			_count--; // decrease one time for resubmit task;

			Timer timer = new Timer();

			// Posts 2046 after _delay milliseconds so getData runs again on the handler's thread,
			// not on the timer thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay); // wait before resubmitting

		} else {

			// Failure is withheld while myExpired is set, even once retries are exhausted.
			if (this.serviceLinstener != null && !myExpired)
				this.serviceLinstener.Failure(result);

		}
	}

	public Handler GetHttpTaskHandler() {
		return this._hd;
	}

	@Override
	protected void execute(Configitem configitem) {
		try {
			new runablehttptask4ule(this.getExcecutor(),
					this.GetHttpTaskHandler(), configitem).start();
		} catch (httptaskException e) {

			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider
					.get(key);
			if (cacheMap != null) {
				// 内存缓存存在
				String date = cacheMap.keySet().iterator().next();
				httptaskresult result = cacheMap.get(date);
				if (result != null) {
					if (isExpired(date)) {
						// 从内存中清除
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
					}

					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		// Memory miss, null result or exception all fall through to the database cache.
		return getFromDb(key);

	}
	
	/**
	 * Assigned in the constructor; holds the cache string and the ordered parameter names used to
	 * build the key.
	 */
	CacheConfig cacheConfig;

	@Override
	protected void getCacheConfig() {
		
		if (cacheConfig != null) {
			// getFields returns only public fields, inherited ones included, so a parameter that
			// names a non-public field adds nothing to the key.
			Field[] fields = this.getClass().getFields();
			StringBuilder sbuilder = new StringBuilder();
			// Parameters keep their configured order: for params [mobile, venderId] with values a1
			// and v9, the key becomes config.URL + "&mobile#a1$venderId#v9$".
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String p_s = cacheConfig.params.get(i);
				for (int j = 0; j < fields.length; j++) {
					if (p_s.equals(fields[j].getName())) {
						try {
							sbuilder.append(fields[j].getName()).append("#")
									.append(fields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						// Stops at the first matching field, even when reading it failed, so each
						// parameter adds at most one segment.
						break;
					}
				}
			}
			this.key = this.config.URL + "&" + sbuilder.toString();
		} else {
			super.getCacheConfig();
		}
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Memory first through the superclass, then the database copy with the same expiry.
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties props = new Properties();
		InputStream in;
		in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)props.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// Same lookup by class name with the "0#-1#0" default; when the file is absent, props
		// stays empty.
		this.cache = props.getProperty(this.getClass().getName(), "0#-1#0");
	}

}
