/*
 * Fetches the detail of an in-site message asynchronously, answering from memory or the database
 * cache when a live entry exists. getCache checks DataMemoryCacheProvider and falls back to
 * getFromDb, which replays a stored row through Complete and refills memory; saveToCache writes
 * memory then the database. execute hands runablehttptask4ule the httpTaskHandler, and its
 * what==100 messages reach Start, Progress, Error or Complete through OnHttpTaskEvent. On error,
 * retries are posted as what==2046 after _delay until _count reaches zero, then the listener's
 * Failure is called.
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
import com.norvavel.ule.api.service.ShoppingInMessageDetailService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 站内信详情
 * 异步版本
 */
public class AsyncShoppingInMessageDetailService extends ShoppingInMessageDetailService {
	private final static String TAG = "AsyncShoppingInMessageDetailService";
	
	public AsyncShoppingInMessageDetailService(
			String   appID,
			AppInfo  appInfo, 
			UserInfo customerInfo, 
			DeviceInfo equipmentInfo, 
			String   locale, 
			String   pageTime,
			String   format, 
			String   msgId,
			String   mobileid) {
		super(appID, appInfo, customerInfo, equipmentInfo, locale ,pageTime, format, msgId,mobileid);
	}
	
	/**
	 * UI线程的handler
	 * 用于接收Http线程中的异步消息
	 */
	Handler httpTaskHandler = new Handler() {
		// The handler is tied to the Looper of the thread that constructs the service, so retries
		// and task events are all handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Posted by Error's timer task; getData starts the request over, and an exception here
			// is logged, not rethrown.
			if(msg.what == 2046) {
				try {
					// 重试：重新请求数据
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
	 * 事件处理分支，根据消息的不同内容决定对应的HTTP请求监听处理方法的调用
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// Events 2 start, 3 progress, 4 error, 5 complete; any other arg1 is dropped silently.
		httptaskresult result = (httptaskresult)msg.obj;
		// 2 开始, 3 进度, 4 错误, 5 完成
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
		}
	}
	
	/**
	 * 内存缓存未命中的情况下，
	 * 从数据库缓存中寻找是否对应的缓存
	 * @param key
	 * @return true 命中
	 *         false 未命中 或者缓存已经失效
	 */
	private boolean getFromDb(String key) {
		// 缓存表在数据库
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);

		if (obj != null) {
			
			httptaskresult result = new httptaskresult(config, (String) obj.data);
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			
			// The row's long expiry goes through String.valueOf so isExpired gets the same string
			// form used as the memory key; a stale row is removed and false is returned.
			if(isExpired(String.valueOf(obj.expired))) {
				// 如果过期，就把此对象从数据库缓存中删除
				DataDbCacheProvider.remove(key);
			} else {
				// Calling super.saveToCache rather than this.saveToCache refills only memory, so a
				// database hit is not written back into the table.
				UleLog.info(TAG, "GET data from database cache");
				// 完成事件
				this.Complete(result);
				
				// 内存缓存
				super.saveToCache(obj.expired, result);
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 数据写入数据库缓存
	 * @param expires
	 * @param result
	 */
	private void saveToDb(long expires, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)result.Response;
		obj.key = this.key;
		obj.expired = expires;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		// When myExpired is set the row is updated; otherwise put adds it.
		if (myExpired) {
			DataDbCacheProvider.update(obj);
		} else {
			DataDbCacheProvider.put(obj);
		}
	}
	
	@Override
	public void Error(httptaskresult result) {
		// 根据设值
		// （1）.做重试机制 循环调用数据请求接口
		// （2.）.调用错误事件
		boolean retryAble = this._retryAble;
		int retryCount = this._count;
		long retryDelay = this._delay;
		// Example: _count 1 with retry on schedules one retry and leaves 0, so the next error
		// reaches Failure.
		if (retryAble && retryCount > 0) {
			this._count--;
			// 延时后再次执行任务
			TimerTask task = new TimerTask() {
				public void run() {
					try {
						Message message = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(message);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			// A new Timer is made per retry; its thread only posts the message so getData runs on
			// the handler's thread.
			Timer timer = new Timer();
			timer.schedule(task, retryDelay);
		} else {
			// 回调 错误事件
			if(serviceLinstener != null) {
				// Unlike the registration service, Failure is reported here whatever myExpired
				// holds.
				serviceLinstener.Failure(result);
			}
		}
	}
	
	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}
	
	@Override
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule getRequestTask = new runablehttptask4ule(
					getExcecutor(), GetHttpTaskHandler(),
					config);
			getRequestTask.start();
		} catch(httptaskException exPt) {
			// 记录异常
			UleLog.excaption(exPt);
		}
	}
	
	/**
	 * 从内存或者数据库的缓存中寻找是否对应的缓存
	 * @param key
	 * @return true 命中
	 *         false 未命中 
	 */
	@Override
	protected boolean getCache(String key) {
		try{
			// 缓存对象
			HashMap<String,httptaskresult> hashMap = DataMemoryCacheProvider.get(key);
			// Only the first key of the map is used as the expiry; an empty map makes next()
			// throw, which the catch logs before falling through to the database.
			if(hashMap != null) {
				// 过期时间
		        String expires = hashMap.keySet().iterator().next();
				// 获得上次保存的result
		        httptaskresult result = hashMap.get(expires);
				// 结果
				if (result != null) {
					if (isExpired(expires)) {
						// A stale memory entry is dropped and the database level is tried instead.
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");

						this.Complete(result);

						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		// Covers a missing map, a null stored result and any logged exception.
		return getFromDb(key);
	}
	
	/**
	 * 写入两级缓存
	 * @param expires 过期时间
	 * @param result  请求结果
	 */
	@Override
	protected void saveToCache(long expires, httptaskresult result) {
		super.saveToCache(expires, result);
		saveToDb(expires, result);
	}
	
}
