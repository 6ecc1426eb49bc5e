/*
 * Runs one shopping service call asynchronously on Android, answering from cache when it can.
 * getCache tries an in-memory entry, then a database row, and delivers a fresh hit through
 * Complete; otherwise execute starts a runablehttptask4ule that reports to httpTaskHandler.
 * Messages with what 100 go through OnHttpTaskEvent to Start, Progress, Error or Complete. Error
 * retries after a delay by posting what 2046, which reruns getData. saveToCache writes memory and
 * database together.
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
import com.norvavel.ule.api.service.ShoppingUpLogService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingUpLogService extends ShoppingUpLogService {
	private static final String TAG="AsyncShoppingUpLogService";
	
	public AsyncShoppingUpLogService(String service_key, AppInfo uleapp, UserInfo uleuser,
			DeviceInfo uledevice, String method, String version, String session_id, String time,
			String sign_method, String sign, String charset) {
		super(service_key, uleapp, uleuser,
				uledevice, method, version, session_id, time,
				sign_method, sign, charset);
	}
	
	/**
	 * Casts msg.obj to httptaskresult and dispatches on arg1; values other than 2 to 5 are
	 * ignored.
	 */
	final void OnHttpTaskEvent(Message msg) {//生成 HttpTask结果，并处理相关事件
		httptaskresult httpresult = (httptaskresult) msg.obj;
		switch (msg.arg1) {
			case 4://数据下载任务出错
				Error(httpresult);
				break;
			case 2://数据下载任务开始执行
				Start(httpresult);
				break;
			case 3://数据下载任务执行过程中状态更新事件
				Progress(httpresult);
				break;
			case 5://数据下载任务完成
				Complete(httpresult);
				break;
		}
	}
	
	/**
	 * The row's expired long goes to isExpired as text, so 5000 becomes "5000"; an expired row is
	 * deleted and false lets the caller fetch over the network.
	 */
	private boolean getFromDb(String db_key){
    	CacheDatabaseObj dbObj = DataDbCacheProvider.get(db_key);
		if (dbObj != null) {
			httptaskresult result = new httptaskresult(this.config, dbObj.data);
			result.contentEncode = dbObj.encode;
			result.contentLength = dbObj.length;
			result.contentType = dbObj.type;
			result.responseCode = dbObj.ret_code;
			result.Message = dbObj.msg;
			if (isExpired(String.valueOf(dbObj.expired))) {
				DataDbCacheProvider.remove(db_key);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				this.Complete(result);
				// Calls the superclass version, not this class's override, so memory is refilled
				// without rewriting the same database row.
				super.saveToCache(dbObj.expired,result);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Response must be a String or the cast throws; myExpired chooses updating an existing row
	 * over inserting a new one.
	 */
	private void saveToDb(long expired, httptaskresult result){
		CacheDatabaseObj obj=new CacheDatabaseObj();
		obj.data=(String) result.Response;
		obj.key=key;
		obj.expired=expired;
		obj.ret_code=result.responseCode;
		obj.msg=result.Message;
		obj.length=result.contentLength;
		obj.type=result.contentType;
		obj.encode=result.contentEncode;
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
		
	}
	
	@Override
	public void Error(httptaskresult httptaskresult) {
		// With _count 2, two failures schedule retries and the third, at _count 0, falls through
		// to the listener branch.
		if(_retryAble&&_count>0){
			_count--;
			Timer timer=new Timer();
			// The timer thread only posts a message, so getData runs on the handler's thread.
			TimerTask scheduleTask=new TimerTask() {
				public void run() {  
					try{
						Message msg = null; 
						msg = httpTaskHandler.obtainMessage(2046); 
						httpTaskHandler.sendMessage(msg);
					}catch (Exception e) {
						UleLog.excaption(e);
					}
                } 
			};
			timer.schedule(scheduleTask, _delay);
		}else if(serviceLinstener != null&&!myExpired){
			serviceLinstener.Failure(httptaskresult);
		}		
	}
	
	/**
	 * The no-argument constructor ties this handler to the Looper of the thread creating the
	 * service, which therefore needs one.
	 */
	Handler httpTaskHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2046) {//重试：重新获取数据
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
				return;
			}
			
			if (msg.what == 100) {//通过HTTP获取数据，并处理返回数据
				OnHttpTaskEvent(msg);
			}
		}

	};
	/**
	 * 得到一个Handler 
	 */
	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}
	
	@Override
	protected void execute(Configitem config) {
		try {// 采用异步访问方式
			runablehttptask4ule myrunable = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config);
			myrunable.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	@Override
	protected boolean getCache(String key) {
		//读取缓存的代码
		try {//从缓存中获取
			HashMap<String, httptaskresult> cacheData = DataMemoryCacheProvider.get(key);
			if (cacheData != null) {
				Set<String> dataKeys = cacheData.keySet();
				Iterator<String> dataKey = dataKeys.iterator();
				// Only the first key is read; it holds the expiry text for isExpired. An empty map
				// makes next() throw, the catch absorbs it, and lookup falls back to the database.
				String itemKey = dataKey.next();
				httptaskresult httpresult = (httptaskresult) cacheData.get(itemKey);
				if (httpresult != null) {
					if (isExpired(itemKey)) {
						DataMemoryCacheProvider.remove(key);
					} else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(httpresult);
						return true;
					}
				}
			} 
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		//从数据库缓存中获取
		return getFromDb(key);
	}
	
	@Override
	protected void saveToCache(long expire_time,httptaskresult http_result) {
		//缓存保存的逻辑代码
		super.saveToCache(expire_time,http_result);
		saveToDb(expire_time,http_result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)properties.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// The cache setting is keyed by this class's full name, with "0#-1#0" used when the
		// resource or key is absent.
		cache = properties.getProperty(getClass().getName(), "0#-1#0");
	}

}
