/*
 * Runs the bank-card binding request asynchronously on Android and caches responses in memory and
 * in a database. getCache looks in memory and then in the database; a valid database row is
 * delivered through Complete and placed back in memory. execute hands the request to
 * runablehttptask4ule with _hd, and the task's event messages are routed to the lifecycle
 * callbacks. Error retries after a delay while retries remain. saveToCache writes to both levels,
 * and the cache setting comes from a bundled properties file.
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
import com.norvavel.ule.api.service.ShoppingBindBankCodeService;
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
 * @功能描述 :绑定银行卡服务类
 **/
public class AsyncShoppingBindBankCodeService extends
		ShoppingBindBankCodeService {

	private static final String TAG = "AsyncShoppingBindBankCodeService"; // 日志TAG

	/**
	 * Bound to the looper of the constructing thread, so retries and task events both run on that
	 * thread.
	 */
	Handler _hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 2046 comes from Error's timer, and 100 wraps a task event with its code in arg1.
			if (msg.what == 2046) {// 重试
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			} else if (msg.what == 100) {// 任务事件
				OnHttpTaskEvent(msg);
			}
		}

	};

	final void OnHttpTaskEvent(Message msg) {

		httptaskresult mytask = (httptaskresult) msg.obj;// 任务结果

		switch (msg.arg1) {

		case 2:// 状态为连接
			this.Start(mytask);
			break;

		case 3:// 状态为下载
			this.Progress(mytask);
			break;

		case 4:// 状态为异常
			this.Error(mytask);// 任务执行异常
			break;

		case 5:// 结束状态
			this.Complete(mytask);// 任务执行结束
			break;

		default:
			break;

		}
	}

	/**
	 * @功能描述 : 从本地数据库获取信息
	 * @param url
	 * @return
	 * 
	 */
	private boolean getFromDb(String url) {

		boolean isGet = false;// 是否获取到数据

		CacheDatabaseObj cacheData = DataDbCacheProvider.get(url);// 获取cacheData对象

		if (cacheData != null) {// 获取不为空

			httptaskresult ret = new httptaskresult(this.config, cacheData.data);
			ret.contentEncode = cacheData.encode;
			ret.contentLength = cacheData.length;
			ret.contentType = cacheData.type;
			ret.responseCode = cacheData.ret_code;
			ret.Message = cacheData.msg;

			// The expiry is compared in the string form the memory cache uses as its key; an
			// expired row is deleted and false is returned.
			if (isExpired(String.valueOf(cacheData.expired))) {
				// 数据过期
				DataDbCacheProvider.remove(url);
			} else {

				UleLog.info(TAG, "GET data from database cache");
				Complete(ret);

				// Uses the parent method so only memory is filled; the override would also write
				// back to the database.
				super.saveToCache(cacheData.expired, ret);
				// 将放到缓存中
				isGet = true;
			}
		}

		return isGet;

	}

	/**
	 * @功能描述 : 将数据保存到本地数据库
	 */
	private void saveToDb(long expired, httptaskresult result) {

		CacheDatabaseObj cacheData = new CacheDatabaseObj();
		// The cast requires a String Response; any other type throws ClassCastException.
		cacheData.data = (String) result.Response;
		cacheData.key = key;

		cacheData.expired = expired;

		cacheData.ret_code = result.responseCode;

		cacheData.msg = result.Message;

		cacheData.length = result.contentLength;// 获取长度
		cacheData.type = result.contentType;// 内容类型
		cacheData.encode = result.contentEncode;
		// 上述的函数都将数据放到cacheData对象中

		if (myExpired) {// 数据过期

			// myExpired selects an update of the existing row rather than an insert.
			DataDbCacheProvider.update(cacheData);

		} else {// 数据没有过期

			DataDbCacheProvider.put(cacheData);
		}
	}

	@Override
	public void Error(httptaskresult result) {

		if (_retryAble && _count > 0) {// 可重试且还有重试次数

			_count--;

			Timer timer = new Timer();
			// The TimerTask runs on the Timer thread and only posts 2046, so getData runs on _hd's
			// thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd
								.obtainMessage(2046);// 延时后重试
						_hd.sendMessage(msg);
					} catch (Exception ex) {
						UleLog.excaption(ex);
					}
				}
			}, _delay);
		} else if (this.serviceLinstener != null) {

			// With myExpired set, a final failure is not passed to the listener.
			if (!myExpired) {
				serviceLinstener.Failure(result);
			}
		}
	}

	/**
	 * @功能描述 : 构造函数
	 */
	public AsyncShoppingBindBankCodeService(String baseUrl, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String acountNo,
			String acountName, String bankId,
			BindBanckCardInfo bindbAndbankcardInfo) {

		super(baseUrl, appInfo, userInfo, deviceInfo, acountNo, acountName,
				bankId, bindbAndbankcardInfo);
	}

	/**
	 * @功能描述 : 获取任务Handler
	 * 
	 */
	public Handler GetHttpTaskHandler() {

		return this._hd;
	}

	/**
	 * @功能描述 : 用线程启动任务
	 * 
	 */
	@Override
	protected void execute(Configitem config) {
		runablehttptask4ule task;
		try {
			// If the task cannot be created, the exception is only logged and no callback fires.
			task = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
					config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}

	}

	@Override
	protected boolean getCache(String url) {

		try {
			// get data from memory
			HashMap<String, httptaskresult> memoryData = DataMemoryCacheProvider
					.get(url);

			if (memoryData != null) {

				// An empty map makes next() throw NoSuchElementException; the catch then falls
				// back to the database.
				String key = memoryData.keySet().iterator().next();// 获取第一个键值

				httptaskresult ret = memoryData.get(key);// 获取缓存
				if (ret != null) {

					if (isExpired(key)) {// 判断是否过期

						DataMemoryCacheProvider.remove(url);// 清除缓存

						// get data from db
						return getFromDb(url);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(ret);
						return true;
					}
				}

			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}

		// get data from db
		return getFromDb(url);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Memory is written before the database, and both get the same expiry.
		super.saveToCache(expired, result);// 调用父类方法

		saveToDb(expired, result);// 将结果保存到数据库中
	}

	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream stream = this.getClass().getResourceAsStream(
				"/assets/uleapi.properties");
		try {
			properties.load(stream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// Loads /assets/uleapi.properties from the class path; "0#-1#0" applies when there is no
		// entry for this class name or loading failed with an IOException.
		cache = properties.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
