/*
 * Android form of AppStoreDownLogService: requests run as runablehttptask4ule on the base executor
 * and report to one Handler, which dispatches states to Start, Progress, Error and Complete. A
 * database cache sits under the in-memory one: getCache checks memory, then the database, and
 * saveToCache writes both. Error retries by scheduling a Timer that posts message 2046, which
 * re-enters getData on the handler thread, until _count is used up. setCacheByProperties reads the
 * cache setting string from a classpath properties file. The inherited fields config, key and
 * myExpired tie these steps to the current request.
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
import com.norvavel.ule.api.service.AppStoreDownLogService;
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

public class AsyncAppStoreDownLogService extends AppStoreDownLogService{

	public AsyncAppStoreDownLogService(String URL, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo devInfo, String userCode, String phone,
			String channel, String pwd, String yy, String imei, String mac) {
		super(URL, appInfo, userInfo, devInfo, userCode, phone, channel, pwd, yy,
				imei, mac);
	}

	final void OnHttpTaskEvent(Message httpTaskMsg) {
		 // The cast runs before the switch, so obj must be an httptaskresult even when arg1
		 // matches no case; unmatched states are ignored.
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
    * Bound to the constructing thread's Looper; the http task and the retry Timer both post here,
    * so getData and all callbacks run on that one thread, and messages with any other what are
    * ignored.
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
        			AsyncAppStoreDownLogService.this.getData();	
    				} catch (Exception e) {
    					UleLog.excaption(e);
    				}
        	}else if(inputMessage.what==100){
        		OnHttpTaskEvent(inputMessage);
        	}         

        }
     };    
	
	/**
	 * Rebuilds a result from the stored row using the current config; an expired row is deleted
	 * and false returned so the caller fetches again, while a live row is delivered through
	 * Complete.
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
			
			
			// The row keeps its expiry as a long, turned into the same string form the memory
			// cache uses as its map key.
			if(isExpired(String.valueOf(o.expired))){
				DataDbCacheProvider.remove(key);
			}else{
				UleLog.info("AsyncAppStoreDownLogService", "GET data from database cache");
				Complete(result);
				// Calls the base saveToCache, not this class's override, so the row is copied into
				// memory without being written back to the database.
				super.saveToCache(o.expired, result);//save to memory
				success = true;
			}
		}
		return success;
	}
	private void saveToDb(long expired, httptaskresult result){
		CacheDatabaseObj o = new CacheDatabaseObj();

		// The cast requires a String response; any other type throws ClassCastException here.
		o.data = (String)result.Response;
		o.key = key;
		o.expired = expired;
		o.ret_code = result.responseCode;
		o.msg = result.Message;
		o.length = result.contentLength;
		o.type = result.contentType;
		o.encode = result.contentEncode;

		// With myExpired set the row is overwritten through update; otherwise it is inserted
		// through put.
		if(myExpired){
			DataDbCacheProvider.update(o);
		}else
			DataDbCacheProvider.put(o);
	}
	
	@Override
	public void Error(httptaskresult result) {
		// Each failure while retries are enabled uses one attempt and, after _delay milliseconds,
		// posts 2046; with _count 2, two retries run and the third failure reaches the listener,
		// unless myExpired is set.
		if(_retryAble && _count>0){
			_count--;
			new Timer().schedule(new TimerTask(){

				@Override
				public void run() {
					try{
						// Posting through the handler moves the retry from the Timer's thread onto
						// the handler's thread.
						Message msg = taskHandler.obtainMessage(2046);
						taskHandler.sendMessage(msg);
					}catch(Exception e){
						UleLog.excaption(e);
					}
				}
				
			}, _delay);
		}else{
			if(_postDownLogServiceLinstener!=null && !myExpired)
				_postDownLogServiceLinstener.failure(result);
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
				// Only the first entry is read, its key being the expiry time; an empty map throws
				// here, is caught below, and the database is then consulted.
				String sTime = cache.keySet().iterator().next();
				httptaskresult result = cache.get(sTime);
				if(result!=null){
					if(isExpired(sTime)){
						DataMemoryCacheProvider.remove(key);
						//remove from memory but not in database. must check database.
						return getFromDb(key);
					}else{
						UleLog.info("AsyncAppStoreDownLogService", "GET data from memory cache");
						Complete(result);
						return true;
					}			
				}
			}
		}catch(Exception ex){
			UleLog.excaption(ex);
		}

		// Reached when the memory entry is absent, holds a null result, or the lookup threw.
		return getFromDb(key);
	}
	@Override
	protected void saveToCache(long expired, httptaskresult result){
		super.saveToCache(expired, result);//save to memory
		saveToDb(expired, result);
	}
	@Override
    protected void setCacheByProperties(){
		// The setting is looked up by the fully qualified class name; a missing resource, missing
		// key or IOException leaves the default "0#-1#0".
		Properties properties = new Properties();   
		InputStream is = null;
		is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
   	    try {
			if(is!=null)properties.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
   	    cache = properties.getProperty(this.getClass().getName(), "0#-1#0");
	}
}
