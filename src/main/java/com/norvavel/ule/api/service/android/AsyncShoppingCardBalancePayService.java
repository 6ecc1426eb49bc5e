/*
 * Runs the card-balance payment request asynchronously, with a memory cache backed by a database
 * cache and delayed retries. execute gives httpTaskHandler to the HTTP task, and its what-100
 * messages reach OnHttpTaskEvent, which forwards them to Start, Progress, Error or Complete.
 * getCache answers from memory, else from the database, and copies a database hit into memory,
 * while saveToCache stores to both. Error either uses up one of _count retries via a timer task or
 * reports Failure.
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
import com.norvavel.ule.api.service.ShoppingCardBalancePayService;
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

/**
 * 购物卡余额支付的异步调用，带内存及数据库缓存和失败重试。
 * */
public class AsyncShoppingCardBalancePayService extends
		ShoppingCardBalancePayService {

	//定义日志输出所用的TAG标签。
	private static final String TAG = "AsyncShoppingCardBalancePayService";
	
	// 定义在执行异步调用时使用的handler
	Handler httpTaskHandler = new AsyncShoppingCardBalancePayServiceHandler(this);

	public AsyncShoppingCardBalancePayService(String url, AppInfo appinfo, UserInfo userinfo,
			DeviceInfo deviceinfo, String storeNo, String userCard,
			String token, String orderNo, String storeName, String userName,
			String total_amount, String nonstock_datamon_discount,
			String point_discount_total) {
		super(url, appinfo, userinfo, deviceinfo, storeNo, userCard, token,
				orderNo, storeName, userName, total_amount,
				nonstock_datamon_discount, point_discount_total);
	}

	final void OnHttpTaskEvent(Message message) {
		// 取得http任务返回的结果类信息。
		httptaskresult pa1 = (httptaskresult) message.obj;
		// 区分当前http任务处于的阶段，以便于输出正确的提示信息。
		switch (message.arg1) {
		// 当http任务开始执行时。
		case 2:
			Start(pa1);
			break;
		// 当http任务下载数据执行中时。
		case 3:
			Progress(pa1);
			break;
		// 当http任务下载数据发生错误或失败时。
		case 4:
			Error(pa1);
			break;
		// 当http任务下载数据结束时。
		case 5:
			Complete(pa1);
			break;
		default:
			break;
		}
	}

	// 从数据库缓存读取数据，未过期则返回结果并写回内存缓存
	private boolean getFromDb(String key) {
		// True only for a stored row that has not expired. No row yields false, and an expired row
		// is removed and also yields false; Complete runs only on the true path.
		boolean b = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if (obj != null) {
			httptaskresult pa1 = new httptaskresult(config, obj.data);
			pa1.contentEncode = obj.encode;
			pa1.contentLength = obj.length;
			pa1.contentType = obj.type;
			pa1.responseCode = obj.ret_code;
			pa1.Message = obj.msg;
			if (isExpired(String.valueOf(obj.expired))) {
				// 过期则删除数据
				DataDbCacheProvider.remove(key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				Complete(pa1);
				// Calling super keeps this write in memory only; the override here would also
				// rewrite the database row that was just loaded.
				super.saveToCache(obj.expired, pa1);
				b = true;
			}
		}
		return b;
	}

	/**
	 * The row key comes from this.key, not from an argument, so the inherited key must be set
	 * first. A non-String Response throws ClassCastException at the cast.
	 */
	private void saveToDb(long expired, httptaskresult pa1) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String) pa1.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = pa1.responseCode;
		obj.msg = pa1.Message;
		obj.length = pa1.contentLength;
		obj.type = pa1.contentType;
		obj.encode = pa1.contentEncode;
		// 判断当前状态用来确定是新增还是更新数据
		if (this.myExpired) {
			// 数据已过期则更新
			DataDbCacheProvider.update(obj);
		} else {
			// 否则新增
			DataDbCacheProvider.put(obj);
		}
	}

	// 失败时如允许重试则延时重试，否则通知监听器
	@Override
	public void Error(httptaskresult pa1) {
		// 如果允许重试并且重试次数大于零
		if (_retryAble && _count > 0) {
			// Example: _count of 2 lets two failures reschedule, dropping it to 1 and then 0, and
			// the third failure goes to the else branch.
			_count--;
			Timer timer = new Timer();
			// After _delay milliseconds the Timer thread runs the task, which just posts a
			// message, so getData is called on the handler's thread, not the Timer's.
			timer.schedule(
					new AsyncShoppingCardBalancePayServiceRetryTask(this),
					_delay);
		} else {
			if (serviceLinstener != null) {
				if (!this.myExpired) {
					serviceLinstener.Failure(pa1);
				}
			}
		}
	}
	
	// 获取执行http任务所用的handler
	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}

	/**
	 * http方式通信
	 * */
	@Override
	protected void execute(Configitem config) {
		try {
			// If the task cannot be built or started, the httptaskException is only logged; no
			// Error call and no retry follow.
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
					config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected boolean getCache(String key) {
		boolean b = true;
		try {
			// 先读内存缓存，没有或已过期时读取数据库缓存
			HashMap dic = DataMemoryCacheProvider.get(key);
			if (dic != null) {
				// The memory entry maps its first key, the expiry string, to the cached result. An
				// empty map makes next() throw, and the catch below falls back to the database.
				String s = (String) dic.keySet().iterator().next();
				httptaskresult pa = (httptaskresult) dic.get(s);
				if (pa != null) {
					if (isExpired(s)) {
						DataMemoryCacheProvider.remove(key);
						b = getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(pa);
						b = true;
					}
				} else {
					b = getFromDb(key);
				}
			} else {
				b = getFromDb(key);
			}
		} catch (Exception e) {
			UleLog.excaption(e);
			b = getFromDb(key);
		}
		return b;
	}

	@Override
	protected void saveToCache(long expired, httptaskresult pa1) {
		super.saveToCache(expired, pa1);
		saveToDb(expired, pa1);
	}

	/**
	 * 从资源文件读取缓存配置。
	 * */
	@Override
	protected void setCacheByProperties() {
		Properties prop = new Properties();
		InputStream inputStream = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(inputStream!=null)prop.load(inputStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The lookup key is the runtime class's full name, so an entry must match it exactly. With
		// no file or no such key, cache becomes "0#-1#0".
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
