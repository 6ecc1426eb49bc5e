/*
 * Runs the shopping comment query on Android asynchronously, with a memory cache and a database
 * cache in front of the network. execute passes each request to runablehttptask4ule together with
 * httpTaskHandler, and the task's events come back as messages that OnHttpTaskEvent routes to
 * Start, Progress, Error or Complete. While retries remain, Error schedules another getData
 * through a Timer. getCache checks memory before the database, and saveToCache writes to both,
 * under a key that getCacheConfig builds from the URL and selected public fields.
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
import com.norvavel.ule.api.service.ShoppingCommentQueryService;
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

public class AsyncShoppingCommentQueryService extends
		ShoppingCommentQueryService {
	/**
	 * Cache settings registered under this class name. When null, cache takes the default string
	 * and getCacheConfig leaves the key to the superclass.
	 */
	CacheConfig cacheConfig;

	public AsyncShoppingCommentQueryService(String URL, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String token, String sign,
			String verificationCode, String shopId, int page, int pagesize) {
		super(URL, appinfo, userinfo, deviceinfo, token, sign, verificationCode,
				shopId, page, pagesize);
		cacheConfig = (CacheConfig) UleApiForAndroidConfig.cacheConfigs
				.get(this.getClass().getName());
		if (cacheConfig == null) {
			this.cache = "0#-1#0";
		} else {
			this.cache = cacheConfig.cfg;
		}
	}

	final void OnHttpTaskEvent(Message msg) {
		httptaskresult taskresult = (httptaskresult) msg.obj;
		// 2: 开始，3: 进度，4: 错误，5: 完成
		switch (msg.arg1) {
		case 2:
			Start(taskresult);
			break;
		case 3:
			Progress(taskresult);
			break;
		case 4:
			Error(taskresult);
			break;
		case 5:
			Complete(taskresult);
			break;
		}
	}

	/**
	 * Rebuilds a result from the stored row. An expired row is deleted and false is returned,
	 * which lets the caller fall through to the network; a live row is delivered through Complete
	 * and copied into memory.
	 */
	private boolean getFromDb(String key) {
		boolean result = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult r = new httptaskresult(this.config, obj.data);
			r.contentEncode = obj.encode;
			r.contentLength = obj.length;
			r.contentType = obj.type;
			r.responseCode = obj.ret_code;
			r.Message = obj.msg;
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(r);
				// Calls the superclass save on purpose, because this class's override would also
				// write the row back to the database it was just read from.
				super.saveToCache(obj.expired, r);
				result = true;
			}
		}
		return result;
	}

	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.name = this.getClass().getName();
		obj.data = (String) result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(final httptaskresult taskresult) {
		// Each failure uses up one of the _count retries. For example, _count 2 gives two more
		// attempts, and the third failure goes on to the listener.
		if (this._retryAble && this._count > 0) {
			this._count--;
			// The TimerTask runs on the Timer's own thread and only posts 2046, so getData runs
			// back on the handler's thread after _delay milliseconds.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception exception) {
						UleLog.excaption(exception);
					}
				}
			}, this._delay);
			return;
		}
		if (this.serviceLinstener == null || myExpired) {
			return;
		}
		this.serviceLinstener.Failure(taskresult);
	}

	/**
	 * 定义一个在线程中的事件处理
	 */
	Handler httpTaskHandler = new android.os.Handler() {
		// The handler is built with the no-argument constructor, so it binds to the Looper of the
		// thread that constructs this service. That thread must have a Looper, and every message
		// is handled there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: 重新请求数据；100: 来自后台任务的事件
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception exception) {
					UleLog.excaption(exception);
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};

	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}

	@Override
	protected void execute(Configitem item) {
		try {
			new runablehttptask4ule(this.getExcecutor(), GetHttpTaskHandler(),
					item).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	private static final String TAG = "AsyncShoppingCommentQueryService";

	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider
					.get(key);
			if (cacheMap != null) {
				// The first key of the memory map is read as the expiry time. An empty map makes
				// next() throw; that exception, like any other here, is caught and falls through
				// to the database lookup.
				String expired = cacheMap.keySet().iterator().next();
				httptaskresult r = cacheMap.get(expired);
				if (r != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(r);
					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}

	@Override
	protected void getCacheConfig() {
		if (cacheConfig != null) {
			Field[] fields = this.getClass().getFields();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cacheConfig.params.size(); i++) {
				String p = (String) cacheConfig.params.get(i);
				Field mField = null;
				for (int j = 0; j < fields.length; j++) {
					if (p.equals(fields[j].getName())) {
						mField = fields[j];
						break;
					}
				}
				if (null == mField) {
					continue;
				}
				try {
					sb.append(mField.getName()).append("#")
							.append(mField.get(this)).append("$");
				} catch (IllegalArgumentException e) {
					UleLog.excaption(e);
				} catch (IllegalAccessException e) {
					UleLog.excaption(e);
				}
			}
			this.key = this.config.URL + "&" + sb.toString();
		} else {
			super.getCacheConfig();
		}
	}

	@Override
	protected void saveToCache(long expired, httptaskresult taskresult) {
		super.saveToCache(expired, taskresult);
		saveToDb(expired, taskresult);
	}

	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream inputStream = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			properties.load(inputStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		this.cache = properties.getProperty(this.getClass().getName(),
				"0#-1#0");
	}
}
