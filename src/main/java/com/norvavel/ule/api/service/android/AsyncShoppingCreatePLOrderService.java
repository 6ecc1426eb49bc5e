/*
 * Sends the PL order-creation request on Android without blocking, always to the fixed address
 * ConstData.API_URL_createPLOrder. The work goes to runablehttptask4ule, and its events come back
 * through httpTaskHandler to Start, Progress, Error or Complete on the handler's thread. Error
 * retries by posting 2046 from a Timer, which calls getData again while _count is above zero, and
 * otherwise informs the listener. Responses are kept in memory and in a database under key.
 * getCache falls back from memory to the database, and saveToCache fills both.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingCreatePLOrderService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.Address;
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

public class AsyncShoppingCreatePLOrderService extends
		ShoppingCreatePLOrderService {
	/**
	 * The caller gives no URL; the constant is passed ahead of shop_id, and the remaining
	 * arguments go through in their given order.
	 */
	public AsyncShoppingCreatePLOrderService(String shop_id, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String token, String sign,
			String channel, Address address, String consignee, String number,
			String province, String city, String district, String street,
			String zipcode, String shipping_id, String payment_id) {
		super(ConstData.API_URL_createPLOrder, shop_id, appinfo, userinfo,
				deviceinfo, token, sign, channel, address, consignee, number,
				province, city, district, street, zipcode, shipping_id,
				payment_id);
	}

	/**
	 * Same as the constructor above, with extra forwarded as the last argument.
	 */
	public AsyncShoppingCreatePLOrderService(String shop_id, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String token, String sign,
			String channel, Address address, String consignee, String number,
			String province, String city, String district, String street,
			String zipcode, String shipping_id, String payment_id, String extra) {
		super(ConstData.API_URL_createPLOrder, shop_id, appinfo, userinfo,
				deviceinfo, token, sign, channel, address, consignee, number,
				province, city, district, street, zipcode, shipping_id,
				payment_id, extra);
	}

	/**
	 * Dispatches one task event by its arg1 code; any other code does nothing.
	 */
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
	 * An expired row is deleted and yields false. A live one is rebuilt with its response code,
	 * message and content headers, handed to Complete, and stored in memory.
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
				// Goes straight to the superclass so the restored result reaches only the memory
				// cache, not the database again.
				super.saveToCache(obj.expired, r);
				result = true;
			}
		}
		return result;
	}

	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		// myExpired decides between updating the existing row and inserting a new one.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	@Override
	public void Error(final httptaskresult taskresult) {
		// With retries enabled, _count 1 allows exactly one delayed retry; the next failure goes
		// to the listener.
		if (this._retryAble && this._count > 0) {
			this._count--;
			// A new Timer is made for each retry. Its task only posts a message, so the request
			// itself restarts on the handler's thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception exception) {
						exception.printStackTrace();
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

	Handler httpTaskHandler = new android.os.Handler() {
		// The no-argument Handler constructor ties this handler to the constructing thread's
		// Looper, so that thread needs one.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: 重新请求数据；100: 来自后台任务的事件
			if (msg.what == 2046) {
				try {
					getData();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else if (msg.what == 100) {
				OnHttpTaskEvent(msg);
			}
		}
	};

	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}

	/**
	 * Errors here are printed with printStackTrace rather than logged through UleLog.
	 */
	@Override
	protected void execute(Configitem item) {
		try {
			new runablehttptask4ule(this.getExcecutor(), GetHttpTaskHandler(),
					item).start();
		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}

	private static final String TAG = "AsyncShoppingCreateOrderService";

	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> cacheMap = DataMemoryCacheProvider
					.get(key);
			if (cacheMap != null) {
				// The first key of the memory map is taken as the expiry. An empty map throws
				// inside this try block, and control then falls to the database lookup below.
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
			e.printStackTrace();
		}
		return getFromDb(key);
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
			e.printStackTrace();
		}
		this.cache = properties.getProperty(this.getClass().getName(),
				"0#-1#0");
	}
}
