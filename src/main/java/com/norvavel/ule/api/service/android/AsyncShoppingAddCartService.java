/*
 * Adds goods to the shopping cart through an asynchronous HTTP task, with memory and database
 * caching of results. getCache first tries the memory entry, then the database row, and calls
 * Complete on a fresh hit. On a miss, execute starts a runablehttptask4ule that reports states as
 * messages to _hd, which OnHttpTaskEvent turns into the Start, Progress, Error and Complete hooks.
 * Error retries after _delay until _count reaches zero, then reports Failure.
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
import com.norvavel.ule.api.service.ShoppingAddCartService;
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

/**
 * 加入购物车服务的异步实现，带内存和数据库缓存
 *
 */
public class AsyncShoppingAddCartService extends ShoppingAddCartService {
	private static final String TAG = "AsyncShoppingAddCartService";
	/**
	 * This Handler attaches to the Looper of the thread that constructs the service, which
	 * therefore needs one. Message 2046 re-requests data after a failed attempt, 100 carries a
	 * task state in arg1, and every other what value is ignored.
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
					// A failure inside the retried getData is logged with UleLog and not passed to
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
	 * @param goodsId
	 *            商品id
	 * @param skuId
	 *            商品sku
	 * @param num
	 *            购买数量
	 * @param promotionId
	 *            促销活动
	 * @param terminalMd5
	 *            终端信息
	 * @param extra
	 *            扩展信息
	 */
	public AsyncShoppingAddCartService(String url, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String sessionId, String channel, String language, String goodsId, String skuId, String num, String promotionId, String terminalMd5, String extra) {
		super(url, appInfo, userInfo, deviceInfo, sessionId, channel, language, goodsId, skuId, num, promotionId, terminalMd5, extra);
	}

	/**
	 * 通知 httptask 状态
	 *
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// backresult中包含了服务返回的所有数据
		httptaskresult backresult = (httptaskresult) msg.obj;
		// arg1 values: 2 Start, 3 Progress, 4 Error, 5 Complete; anything else produces no
		// callback.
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
	 * @see com.norvavel.ule.api.service.ShoppingAddCartService#Error(com.norvavel.ule.api
	 * .httptaskresult)
	 */
	@Override
	public void Error(httptaskresult backresult) {
		// Each scheduled retry uses up one unit of _count; with _count at 3, three errors retry
		// and the fourth calls Failure.
		if (this._retryAble && _count > 0) {
			_count--;
			// One Timer per retry; the TimerTask runs on the timer thread, so it posts 2046 and
			// the handler calls getData on its own thread after _delay milliseconds.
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
			// No Failure callback fires if serviceLinstener is null or myExpired is true.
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
	 * @see com.norvavel.ule.api.service.ShoppingAddCartService#execute(com.norvavel.ule.
	 * api.Configitem)
	 */
	@Override
	protected void execute(Configitem item) {
		runablehttptask4ule api;
		try {
			// The task is given _hd so its states return to handleMessage; if its constructor
			// throws, the exception is logged and no request begins.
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
	 * com.norvavel.ule.api.service.ShoppingAddCartService#getCache(java.lang.String)
	 */
	@Override
	protected boolean getCache(String key) {
		try {
			HashMap<String, httptaskresult> map = DataMemoryCacheProvider.get(key);
			if (map != null) {
				// The first key of the memory map is the expiry string. An empty map makes next()
				// throw, and the catch falls back to the database.
				String expired = (String) map.keySet().iterator().next();
				httptaskresult res = map.get(expired);
				if (res != null) {
					// Stale memory data is removed and never reaches Complete.
					if (isExpired(expired)) {
						DataMemoryCacheProvider.remove(key);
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
			// An expired row is deleted and the method reports false.
			if (isExpired(String.valueOf(obj.expired))) {
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(res);
				// Uses the superclass saveToCache so only memory is refilled; the override here
				// would also rewrite the database row just read.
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
	 * com.norvavel.ule.api.service.ShoppingAddCartService#saveToCache(long,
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
		// The body must be a String for this cast to succeed.
		obj.data = (String) res.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = res.responseCode;
		obj.msg = res.Message;
		obj.length = res.contentLength;
		obj.type = res.contentType;
		obj.encode = res.contentEncode;
		// update is used when myExpired is set, put otherwise.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvavel.ule.api.service.ShoppingAddCartService#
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
		// The property name is this class's fully qualified name. When the resource is absent or
		// fails to load, the Properties stay empty and the default string is used.
		this.cache = p.getProperty(getClass().getName(), "0#-1#0");
	}
}
