/*
 * Fetches shopping items by list id asynchronously through an Android Handler and caches each
 * response both in memory and in a database. Requests start in execute and report back through the
 * handler, which maps task events to the Start, Progress, Error and Complete callbacks. Retries
 * come back through the same handler as message 2046, which calls getData again. Lookups try
 * memory, then the database, and a database hit is copied back into memory.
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
import com.norvavel.ule.api.service.ShoppingItemsByListIdService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于安卓Handler类的异步通讯,带有缓存机制
 */
public class AsyncShoppingItemsByListIdService extends ShoppingItemsByListIdService{

	/** TAG 标签 */
	private final static String TAG = "AsyncShoppingItemsByListIdService";
	/**
	 * Created without a Looper argument, this Handler serves the thread that constructs the
	 * service, so timer-posted retries and task events both land on that thread.
	 */
	Handler _hd = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			//进行重试操作
			if(msg.what==2046){
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			}
			//进行http异步response的自动调度
			else if(msg.what == 100){
				OnHttpTaskEvent(msg);
			}
		}
	};
	/**
	 * Looked up by the runtime class name and already set when the constructor body runs; a
	 * missing entry leaves the default cache string.
	 */
	CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());

	
	public AsyncShoppingItemsByListIdService(String appKey, AppInfo appInfo,
			UserInfo user, DeviceInfo deviceInfo, String clientSource,
			String clientVersion, String format, String lang) {
		super(appKey, appInfo, user, deviceInfo, clientSource, clientVersion,
				format, lang);
		//获得缓存策略
		if(cacheConfig==null)
			cache = "0#-1#0";
		else
			cache = cacheConfig.cfg;
	}
	
	
	/**
	 * Only arg1 values 2 to 5 reach a callback; anything else is ignored.
	 */
	final void OnHttpTaskEvent(Message msg) {

		httptaskresult result = (httptaskresult) msg.obj;
		switch(msg.arg1){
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
	/**
	 * Returns false on no row or an expired row, deleting the expired one. Otherwise it calls
	 * Complete and stores the result in memory through the base saveToCache, so the database row
	 * is not written again.
	 */
	private boolean getFromDb(String key){
		CacheDatabaseObj dbobj = DataDbCacheProvider.get(key);
		if(dbobj!=null){
			httptaskresult result = new httptaskresult(this.config,dbobj.data);
			result.contentEncode = dbobj.encode;
			result.contentLength = dbobj.length;
			result.contentType = dbobj.type;
			result.responseCode = dbobj.ret_code;
			result.Message = dbobj.msg;
			
			if(isExpired(String.valueOf(dbobj.expired))){
				DataDbCacheProvider.remove(key);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				super.saveToCache(dbobj.expired, result);//写入内存
				return true;
			}
		}
			return false;
	}
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj dbobj = new CacheDatabaseObj();
		dbobj.name = this.getClass().getName();
		dbobj.data = (String)result.Response;
		dbobj.key = key;
		dbobj.expired = expired;
		dbobj.ret_code = result.responseCode;
		dbobj.msg = result.Message;
		dbobj.length = result.contentLength;
		dbobj.type = result.contentType;
		dbobj.encode = result.contentEncode;
		// myExpired chooses updating the stored row over inserting a new one.
		if(myExpired){
			DataDbCacheProvider.update(dbobj);
		}else{
			DataDbCacheProvider.put(dbobj);
		}
	}
	@Override
	public void Error(httptaskresult result) {
		// Retries while _count stays above zero, after a _delay in milliseconds. Once retries are
		// off or used up, the listener gets Failure without any myExpired check.
		if (_retryAble && _count > 0) {
			_count--;
			// 开启重试倒计时
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Message msg = _hd.obtainMessage();
						msg.what = 2046;
						_hd.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);
		} else if (serviceLinstener!=null) {
			serviceLinstener.Failure(result);
		}
	}
	public Handler GetHttpTaskHandler(){
		return this._hd;
	}
	@Override
	protected void execute(Configitem config) {
		try {
			new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	@Override
	protected boolean getCache(String key) {
		// The first key of the memory map acts as the expiry marker. An expired entry is removed
		// before the database is tried, and any exception is logged and ends in the same database
		// fallback.
		try {
			HashMap<String, httptaskresult> dm = DataMemoryCacheProvider.get(key);
			if (dm != null) {
				String dk = dm.keySet().iterator().next();
				httptaskresult dr = dm.get(dk);
				if (dr != null) {
					if(isExpired(dk)){
						DataMemoryCacheProvider.remove(key);
						return this.getFromDb(key);
					}
					UleLog.info(TAG, "GET data from memory cache");
					Complete(dr);
					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		} 
		return this.getFromDb(key);
		
	}
	@Override
	protected void getCacheConfig() {
		if(cacheConfig!=null){
			// Only public fields, inherited included, can feed the key; unmatched params are
			// skipped.
			Field[] fields = this.getClass().getFields();
			StringBuilder sb  = new StringBuilder();
			for(int i =0;i<cacheConfig.params.size();i++){
				String field =cacheConfig.params.get(i);
				for(int j=0;j<fields.length;j++){
					if(field.equals(fields[j].getName())){
						try {
							sb.append(fields[j].getName()).append("#").append(fields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			// Key layout is URL, "&", then "name#value$" per matched param, e.g. "u&list_id#7$"
			// for a public field list_id holding 7.
			key = new StringBuilder(String.valueOf(config.URL)).append("&").append(sb.toString()).toString();
		}else
			super.getCacheConfig();
	}
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Writes memory, then the database.
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

}
