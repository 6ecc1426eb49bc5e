/*
 * Submits a new-address request asynchronously. A fresh copy in the memory cache or the database
 * cache is delivered through Complete instead of going to the network. The HTTP task reports its
 * states as messages to _hd, and OnHttpTaskEvent dispatches them to the Start, Progress, Error and
 * Complete hooks. Failed requests are retried after a delay until the retry count runs out, and
 * then the listener gets Failure.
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
import com.norvavel.ule.api.service.ShoppingAddAddressService;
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

/**
 * 新增地址服务的异步实现，带内存和数据库缓存
 *
 */
public class AsyncShoppingAddAddressService extends ShoppingAddAddressService {
	private static final String TAG = "AsyncShoppingAddAddressService";
	/**
	 * Created in a field initializer, this Handler uses the constructing thread's Looper, so that
	 * thread must have one. All hooks below then run there: 2046 re-requests, 100 dispatches a
	 * task state.
	 */
	Handler _hd = new Handler() {
		// 定义消息处理
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通知请求类型
			int what = msg.what;
			if (what == 2046) {
				// 重试：重新请求数据
				try {
					getData();
				} catch (Exception e) {
					// Exceptions from the re-request are logged through UleLog and not reported to
					// the listener.
					UleLog.excaption(e);
				}
			} else if (what == 100) {
				// 处理返回结果,通知监听
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 *
	 * @param url
	 *            服务地址
	 * @param appInfo
	 *            应用程序信息
	 * @param userInfo
	 *            用户信息
	 * @param deviceInfo
	 *            设备信息
	 * @param sessionId
	 *            用户登录后的会员服务器返回的sessionId
	 * @param channel
	 *            应用渠道信息
	 * @param language
	 *            语言版本
	 * @param address
	 *            新增加的地址信息
	 */
	public AsyncShoppingAddAddressService(String url, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String sessionId, String channel, String language, Address address) {
		super(url, appInfo, userInfo, deviceInfo, sessionId, channel, language, address);
	}

	/**
	 * 通知 httptask 状态
	 *
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// backresult中包含了服务返回的所有数据
		httptaskresult backresult = (httptaskresult) msg.obj;
		// State codes in arg1: 2 Start, 3 Progress, 4 Error, 5 Complete; unknown codes are
		// ignored.
		int workstate = msg.arg1;
		switch (workstate) {
		case 4:
			Error(backresult);
			break;
		case 3:
			Progress(backresult);
			break;
		case 5:
			Complete(backresult);
			break;
		case 2:
			Start(backresult);
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingAddAddressService#Error(com.norvavel.ule.
	 * api.httptaskresult)
	 */
	@Override
	public void Error(httptaskresult backresult) {
		// _count is decremented before each retry; starting from 1, one error triggers a retry and
		// the next goes to Failure.
		if (this._retryAble && _count > 0) {
			_count--;
			// A fresh Timer is made per retry. Its task runs off the handler thread, so it only
			// posts 2046 and leaves getData to the handler after _delay milliseconds.
			Timer timer_taskstart = new Timer();
			TimerTask ts = new TimerTask() {
				@Override
				public void run() {
					try {
						// 生成消息发送到目标handler
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			// 定时器延时调用task后重新访问
			timer_taskstart.schedule(ts, _delay);
		} else {
			// Failure is skipped when serviceLinstener is null or myExpired is true.
			if (serviceLinstener != null && !myExpired) {
				serviceLinstener.Failure(backresult);
			}
		}
	}

	/**
	 * 获得 httptask 的handler
	 *
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingAddAddressService#execute(com.norvavel.ule.
	 * api.Configitem)
	 */
	@Override
	protected void execute(Configitem item) {
		runablehttptask4ule api;
		try {
			// The task receives _hd so that its progress arrives as messages here; an
			// httptaskException is logged and nothing is started.
			api = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), item);
			// 创建service 就直接调用开始执行
			api.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.norvavel.ule.api.service.ShoppingAddAddressService#getCache(java.lang.String
	 * )
	 */
	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider.get(key);
			if (map != null) {
				// The memory map's first key holds the expiry string. If the map is empty, next()
				// throws and the catch sends the lookup to the database.
				String expired = (String) map.keySet().iterator().next();
				httptaskresult res = map.get(expired);
				if (res != null) {
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
						// Expired memory data is discarded and the database decides the result.
						return getFromDb(key);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(res);
					return true;// 从缓存中返回数据
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}

	/**
	 * 从本地缓存读取
	 *
	 * @param key
	 * @return 是否返回了数据
	 */
	private boolean getFromDb(String key) {
		boolean ret = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult res = new httptaskresult(config, obj.data);
			res.contentEncode = obj.encode;
			res.contentLength = obj.length;
			res.contentType = obj.type;
			res.responseCode = obj.ret_code;
			res.Message = obj.msg;
			// Expired rows are removed rather than delivered, leaving ret false.
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(res);
				// The superclass method refills only memory; this class's saveToCache would also
				// write the row back to the database.
				super.saveToCache(obj.expired, res);
				ret = true;
			}
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.norvavel.ule.api.service.ShoppingAddAddressService#saveToCache(long,
	 * com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult res) {
		super.saveToCache(expired, res);
		saveToDb(expired, res);
	}

	/**
	 * 保存到本地缓存
	 *
	 * @param expired
	 * @param res
	 */
	private void saveToDb(long expired, httptaskresult res) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Assumes the response body is a String; any other type throws ClassCastException.
		obj.data = (String) res.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = res.responseCode;
		obj.msg = res.Message;
		obj.length = res.contentLength;
		obj.type = res.contentType;
		obj.encode = res.contentEncode;
		// myExpired selects update instead of put.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingAddAddressService#
	 * setCacheByProperties()
	 */
	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)p.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// Each subclass looks up its own fully qualified class name. Without the resource, or if
		// loading fails, the default string applies.
		this.cache = p.getProperty(getClass().getName(), "0#-1#0");
	}
}
