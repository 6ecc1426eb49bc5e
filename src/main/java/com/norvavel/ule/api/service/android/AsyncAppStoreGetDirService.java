/*
 * Android form of AppStoreGetDirService that runs requests on a background http task, feeds task
 * messages through a Handler to the Start, Progress, Error and Complete callbacks, and keeps
 * responses in both memory and a database. Its cache setting and cache key come from a CacheConfig
 * registered under this class name in UleApiForAndroidConfig, falling back to "0#-1#0" and the
 * base key logic when none is registered. getCache tries memory, then the database; saveToCache
 * writes both. A failed request is retried after _delay through message 2046 while _count lasts,
 * before the listener is told of the failure.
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
import com.norvavel.ule.api.service.AppStoreGetDirService;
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

public class AsyncAppStoreGetDirService extends AppStoreGetDirService{
	private static final String TAG = "AsyncAppStoreGetDirService";
	CacheConfig cacheConfig;
	public AsyncAppStoreGetDirService(String URL, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo devInfo, String userCode,
			String channel, String pwd, String yy, String imei, String mac) {
		super(URL, appInfo, userInfo, devInfo, userCode, channel, pwd, yy,
				imei, mac);
		// The registry is keyed by the fully qualified class name and the cast is unchecked, so an
		// entry of another type throws ClassCastException during construction.
		cacheConfig = (CacheConfig) UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
		if(cacheConfig==null){
			cache = "0#-1#0";
		}else{
			cache = cacheConfig.cfg;
		}
	}
	final void OnHttpTaskEvent(Message httpTaskMsg) {
		 // obj is cast before the state is examined, so every message must carry an
		 // httptaskresult; states other than 2 to 5 do nothing.
		 httptaskresult result = (httptaskresult)httpTaskMsg.obj;
		
			// arg1 carries the task state: 2 start, 3 progress, 4 error, 5 complete
			switch(httpTaskMsg.arg1){
			case 5:
				 Complete(result);
				break;
			case 2:
				 Start(result);
								
				break;
			case 3:
				 Progress(result);
				break;
			case 4:	
				 Error(result);
				break;
			}
			
	}
	
   /**
    * Being created during construction, it runs on that thread's Looper; retries from the Timer
    * thread and task events both arrive here, keeping getData and callbacks on a single thread.
    */
   Handler taskHandler = new Handler() {
        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
           super.handleMessage(inputMessage);
           // 2046 requests a retry, 100 carries an http task event
           if(inputMessage.what==2046){
        		try {
        			AsyncAppStoreGetDirService.this.getData();	
    				} catch (Exception e) {
    					UleLog.excaption(e);
    				}
        	}else if(inputMessage.what==100){
        		OnHttpTaskEvent(inputMessage);
        	}         

        }
     };    
	
	/**
	 * An expired database row is removed and false returned; a live one is passed to Complete and
	 * copied into memory through the base saveToCache, which avoids rewriting the same row.
	 */
	private boolean getFromDb(String key){
		boolean success = false;
		CacheDatabaseObj o = DataDbCacheProvider.get(key);
		if(o!=null){
			httptaskresult result = new httptaskresult(config, o.data);
			result.contentEncode = o.encode;
			result.contentLength = o.length;
			result.contentType = o.type;
			result.responseCode = o.ret_code;
			result.Message = o.msg;
			
			if(isExpired(String.valueOf(o.expired))){
				DataDbCacheProvider.remove(key);
			}else{
				UleLog.info("AsyncAppStoreGetDirService", "GET data from database cache");
				Complete(result);
				super.saveToCache(o.expired, result);//save to memory
				success = true;
			}
		}
		return success;
	}
	private void saveToDb(long expired, httptaskresult result){
		CacheDatabaseObj o = new CacheDatabaseObj();
		// Unlike the log service, the row also records which service class produced it.
		o.name = this.getClass().getName();
		o.data = (String)result.Response;
		o.key = key;
		o.expired = expired;
		o.ret_code = result.responseCode;
		o.msg = result.Message;
		o.length = result.contentLength;
		o.type = result.contentType;
		o.encode = result.contentEncode;
		
		// myExpired decides between overwriting an existing row with update and inserting with
		// put.
		if(myExpired){
			DataDbCacheProvider.update(o);
		}else
			DataDbCacheProvider.put(o);
	}
	@Override
	public void Error(httptaskresult result) {
		// Each retry decrements _count and schedules 2046 after _delay milliseconds; once _count
		// reaches 0 or retries are disabled, the listener hears of the failure only while
		// myExpired is false.
		if(_retryAble && _count>0){
			_count--;
			new Timer().schedule(new TimerTask(){

				@Override
				public void run() {
					try{
						Message msg = taskHandler.obtainMessage(2046);
						taskHandler.sendMessage(msg);
					}catch(Exception e){
						UleLog.excaption(e);
					}
				}
				
			}, _delay);
		}else{
			if(_getDirServiceLinstener!=null && !myExpired)
				_getDirServiceLinstener.failure(result);
		}
	}
	
	public Handler GetHttpTaskHandler(){
    	return taskHandler;
    }
	
	@Override
	protected void execute(Configitem config) {
		try {
			new runablehttptask4ule(
					this.getExcecutor(),this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
		
	}
	@Override
	protected boolean getCache(String key){
		HashMap<String, httptaskresult> cache = null;
		try{
			cache = DataMemoryCacheProvider.get(key);
			if(cache!=null){
				// The memory entry maps one expiry-time string to the result; an empty map throws
				// here and the catch leads to the database lookup.
				String sTime = cache.keySet().iterator().next();
				httptaskresult result = cache.get(sTime);
				if(result!=null){
					if(isExpired(sTime)){
						DataMemoryCacheProvider.remove(key);
						//remove from memory but not in database. must check database.
						return getFromDb(key);
					}else{
						UleLog.info("AsyncAppStoreGetDirService", "GET data from memory cache");
						Complete(result);
						return true;
					}			
				}
			}
		}catch(Exception ex){
			UleLog.excaption(ex);
		}

		return getFromDb(key);
		
	}
	
	@Override
	protected void getCacheConfig(){
		if(cacheConfig!=null){
			// getFields returns only public fields, inherited ones included, so a param naming a
			// non-public or absent field is silently skipped.
			Field[] fields = this.getClass().getFields();
			StringBuilder sbtemp = new StringBuilder();
			for(int i=0;i<cacheConfig.params.size();i++){
				String field = (String) cacheConfig.params.get(i);
				for(int j=0;j<fields.length;j++){
					if(field.equals(fields[j].getName())){
						
						try {
							// Each matched field adds name#value$ in params order; params a and b
							// with values 1 and x give a suffix a#1$b#x$.
							sbtemp.append(fields[j].getName()).append("#").append(fields[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
				
			}
			// The key becomes the request URL, an ampersand, then that suffix, e.g. URL&a#1$b#x$,
			// so requests differing in those fields are cached apart.
			key = new StringBuilder(String.valueOf(config.URL)).append("&").append(sbtemp.toString()).toString();
		}else{
			// Without a registered CacheConfig the base class derives the key.
			super.getCacheConfig();
		}
	}
	@Override
	protected void saveToCache(long expired, httptaskresult result){
		// Memory first through the base class, then the database row through saveToDb.
		super.saveToCache(expired, result);//save to memory
		saveToDb(expired, result);
	}
	
	@Override
    protected void setCacheByProperties(){
		Properties properties = new Properties();   
		InputStream is = null;
		is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
   	    try {
			if(is!=null)properties.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
   	    // Overwrites the value the constructor chose with the properties entry for this class
   	    // name, or "0#-1#0" when the file or entry is missing.
   	    cache = properties.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(this.getClass().getSimpleName(), "cache: "+cache);
	}
}
