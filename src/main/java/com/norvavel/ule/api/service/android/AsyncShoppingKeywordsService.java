/*
 * Serves keyword suggestions asynchronously behind a memory and database cache. getCache tries
 * memory, then the database, and passes any unexpired hit to Complete; otherwise execute starts an
 * HTTP task whose events come back through KeywordsMessageHandler into OnHttpTaskEvent.
 * saveToCache stores fresh results in both caches. Error either schedules a KeywordsRetryTask,
 * which posts a message that reruns getData, or reports Failure.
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
import com.norvavel.ule.api.service.ShoppingKeywordsService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;

/**
 * 搜索关键字推荐服务接口
 */
public class AsyncShoppingKeywordsService extends ShoppingKeywordsService{
	private static final String TAG = "AsyncShoppingKeywordsService";
	Handler httpTaskHandler;
	CacheConfig cacheConfig;
	
	public AsyncShoppingKeywordsService(String URL, AppInfo appInfo,
			UserInfo user, DeviceInfo deviceInfo,String hotWord,String requestLimit,String deleteMek2Type) {
		super(URL, appInfo, user, deviceInfo,hotWord,requestLimit,deleteMek2Type);
		httpTaskHandler=new KeywordsMessageHandler(this);
	    // The cache setting is looked up by this class's full name; with no entry, cache gets the
	    // same default string that setCacheByProperties falls back to.
	    cacheConfig=(CacheConfig) UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());
	    if(cacheConfig==null){
	    	cache="0#-1#0";
	    }else{
	    	cache=cacheConfig.cfg;
	    }
	}

	
	/**
	 * 异步回调方法
	 */
	final void OnHttpTaskEvent(Message m){
		// Dispatches on arg1 from the HTTP task; arg1 values other than 2, 3, 4 and 5 are dropped
		// without any callback.
		httptaskresult httpTaskResult=(httptaskresult) m.obj;
		switch (m.arg1){
		case 3:
			this.Progress(httpTaskResult);
			break;
		case 4:
			this.Error(httpTaskResult);
			break;
		case 5:
			this.Complete(httpTaskResult);
			break;
		case 2:
			this.Start(httpTaskResult);
			break;
		}
	}

	/**
	 * 从数据库读缓存
	 */
	private boolean getFromDb(String key){
		boolean bool=false;
		CacheDatabaseObj obj=DataDbCacheProvider.get(key);
		if (obj!=null){
			// Rebuilds a result from the stored row, so cached data reaches Complete in the same
			// shape as a network response.
			httptaskresult result = new httptaskresult(this.config,obj.data);
			result.contentEncode=obj.encode;
			result.contentLength=obj.length;
			result.contentType=obj.type;
			result.responseCode=obj.ret_code;
			result.Message=obj.msg;
			// The stored expiry number is turned into a string because isExpired is fed the same
			// string form that serves as the memory cache's map key.
			if (this.isExpired(String.valueOf(obj.expired))){
				//过期后，将其从缓存中删除
				DataDbCacheProvider.remove(key);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				//同时存在memory中！
				super.saveToCache(obj.expired, result);
				bool=true;
			}
		}
		return bool;
	}
	/**
	 * 存缓存到数据库中
	 */
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj=new CacheDatabaseObj();
		obj.name=getClass().getName();
		obj.data=(String) result.Response;
		obj.key=key;
		obj.expired=expired;
		obj.ret_code=result.responseCode;
		obj.msg=result.Message;
		obj.length=result.contentLength;
		obj.type=result.contentType;
		obj.encode=result.contentEncode;
		// When myExpired is set, the row is updated in place instead of being inserted again.
		if (myExpired){
			//已过期，更新一下缓存
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	@Override
	public void Error(httptaskresult o) {
		// Each failure uses up one of _count retries while _retryAble holds; a new Timer fires a
		// KeywordsRetryTask after _delay.
		if(_retryAble&&_count>0){
			_count--;
			Timer timer=new Timer();
	        timer.schedule(new KeywordsRetryTask(this), _delay);
		}else{
			if(serviceLinstener!=null&&!myExpired){
				//如果有过期缓存，读取缓存时已回调过Complete方法，此时失败则应该忽略；否则需回调Failure方法
				serviceLinstener.Failure(o);
			}
		}
	}
	
	/**
	 * 获取异步数据的handler
	 */
	public Handler GetHttpTaskHandler()
	{
		return this.httpTaskHandler;
	}
	
	@Override
	protected void execute(Configitem c) {
        // 创建一个异步任务根据底层操作的步骤添加进入异步任务执行列表，根据需要设定回调入口的handler
        try {
			// The task is given this service's handler, so its events return through
			// KeywordsMessageHandler on that handler's thread.
			runablehttptask4ule runablehttptask = new runablehttptask4ule(getExcecutor(),this.GetHttpTaskHandler(), c);
	        runablehttptask.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}        
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	protected boolean getCache(String key) {
		try {
			// Only the first key of the stored map is read; it is the expiry string handed to
			// isExpired, and its value is the cached result.
			HashMap<String,httptaskresult> data = DataMemoryCacheProvider.get(key);
			if (data!=null){
				Iterator iterator = data.keySet().iterator(); 
				String k=(String) iterator.next();
				httptaskresult result=(httptaskresult) data.get(k);
				if (result!=null){
					if (this.isExpired(k)){
						//过期后，将其从缓存中删除
						DataMemoryCacheProvider.remove(key);
						// An expired memory entry still leaves the database to try; an empty map
						// makes next throw, and the catch likewise ends in a database lookup.
						return getFromDb(key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	/**
	 * 缓存key格式: URL&attr#value$
	 */
	@Override
	protected void getCacheConfig() {
		// Example: with params ["a"] and a public field a holding "b", the key becomes config.URL
		// + "&a#b$"; params naming no public field are skipped, and the order follows params.
		if(cacheConfig!=null){
			Field[] fields = this.getClass().getFields();
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<cacheConfig.params.size();i++){
				String param=(String) cacheConfig.params.get(i);
				for (int j=0;j<fields.length;j++){
					if (param.equals(fields[j].getName())){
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
			this.key=new StringBuilder(String.valueOf(config.URL)).append("&").
					append(sb.toString()).toString();
		}else{
			super.getCacheConfig();
		}
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Writes memory first, then the database; getFromDb bypasses this override so a database
		// hit is not stored twice.
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		// Without the assets file the properties stay empty and the default cache string is used.
		InputStream is=this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(is!=null)p.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);;
		}
		this.cache=p.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: "+cache);
	}
}
