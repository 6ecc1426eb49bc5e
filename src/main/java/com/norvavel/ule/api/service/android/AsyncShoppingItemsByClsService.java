/*
 * Fetches shopping items by classification asynchronously on Android and keeps the responses in a
 * memory cache and a database cache. execute starts the HTTP task with this object's Handler. The
 * handler either turns task messages (what 100) into Start, Progress, Error or Complete calls, or
 * reruns getData when a retry message (what 2046) arrives. getCache tries memory first and then
 * the database, while saveToCache writes to both. The cache key comes from getCacheConfig, built
 * from the request URL and chosen public field values, and is shared with the base service through
 * the key and cache fields.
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
import com.norvavel.ule.api.service.ShoppingItemsByClsService;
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

public class AsyncShoppingItemsByClsService extends ShoppingItemsByClsService{

	/** TAG 标签 */
	private final static String TAG = "AsyncShoppingItemsByClsService";
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so every
	 * callback here runs on that thread, including retries posted from the Error timer's own
	 * thread.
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
	 * Field initializers run after the super constructor returns and before each constructor body,
	 * so the null checks below see this lookup; null means no cache settings are registered under
	 * this class name.
	 */
	CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
	@Override
	protected void setCacheByProperties(){
		// If the properties resource is missing, props stays empty and the default string is used;
		// a failed load is logged and also ends in the default.
		Properties props = new Properties();
		InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)props.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = props.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: "+cache);
	}
	
	public AsyncShoppingItemsByClsService(String appKey, AppInfo appInfo,
			UserInfo user, DeviceInfo deviceInfo, String clientSource,
			String clientVersion, String format, String lang, String sign,
			String signMethod, String timestamp, int page_no, int page_size,
			int list_id) {
		super(appKey, appInfo, user, deviceInfo, clientSource, clientVersion,
				format, lang, sign, signMethod, timestamp, page_no, page_size,
				list_id);
		//获得缓存策略
		if(cacheConfig==null)
			cache = "0#-1#0";
		else
			cache = cacheConfig.cfg;
	}
	public AsyncShoppingItemsByClsService(String appKey, AppInfo appInfo,
			UserInfo user, DeviceInfo deviceInfo, String clientSource,
			String clientVersion, String format, String lang, String sign,
			String signMethod, String timestamp, int page_no, int page_size,
			int list_id, String gcls, String keywords, String order,
			String orderBy, String prices) {
		super(appKey, appInfo, user, deviceInfo, clientSource, clientVersion,
				format, lang, sign, signMethod, timestamp, page_no, page_size,
				list_id, gcls, keywords, order, orderBy, prices);
		//获得缓存策略
				if(cacheConfig==null)
					cache = "0#-1#0";
				else
					cache = cacheConfig.cfg;
	}
	
	/**
	 * arg1 picks the callback: 2 start, 3 progress, 4 error, 5 complete; any other code is dropped
	 * with no callback.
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
	 * Rebuilds a result from the stored row. An expired row is deleted and false lets the caller
	 * go on. A live row is delivered through Complete and then copied to memory only via
	 * super.saveToCache, since this class's saveToCache would also write the row back to the
	 * database.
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
		// With myExpired set, the existing row is updated; otherwise a new row is inserted.
		if(myExpired){
			DataDbCacheProvider.update(dbobj);
		}else{
			DataDbCacheProvider.put(dbobj);
		}
	}
	@Override
	public void Error(httptaskresult result) {
		// Each failure spends one of _count retries: with _count at 2 and no reset, the third
		// error falls through. A fresh Timer posts message 2046 after _delay milliseconds, and
		// handleMessage then calls getData. The listener hears Failure only when myExpired is
		// false.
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
		} else if (serviceLinstener!=null && !myExpired) {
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
		// The memory entry maps an expiry marker to the result, and only its first key is checked.
		// An empty map makes next() throw; that is logged and, like a null entry, falls through to
		// the database lookup.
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
			// getFields returns only public fields, inherited ones included, so a listed param
			// with no matching public field adds nothing to the key.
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
			// For example, URL u and params [page_no, page_size] naming public fields worth 1 and
			// 20 give "u&page_no#1$page_size#20$"; entries follow the order of params.
			key = new StringBuilder(String.valueOf(config.URL)).append("&").append(sb.toString()).toString();
		}else
			super.getCacheConfig();
	}
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Memory is written first, then the database row.
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

}
