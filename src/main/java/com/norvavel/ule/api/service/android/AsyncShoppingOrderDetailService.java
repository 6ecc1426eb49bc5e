/*
 * Runs the order-detail request asynchronously on Android and tries to answer it from memory and
 * then from a database before any network call. A task started by execute reports back through the
 * Handler _hd. What-100 messages are routed by arg1 to Start, Progress, Error or Complete, and
 * what-2046 messages rerun getData. Error retries through a Timer while _count allows and
 * otherwise reports Failure. Results saved through saveToCache land in both caches under a key
 * that getCacheConfig may build from public field values.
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
import com.norvavel.ule.api.service.ShoppingOrderDetailService;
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
import java.util.TimerTask;

public class AsyncShoppingOrderDetailService extends ShoppingOrderDetailService{
	private static final String TAG = "AsyncShoppingOrderDetailService";
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this service, so
	 * every task callback and every retried getData runs on that thread.
	 */
	Handler _hd = new Handler()
    {
            @Override
            public  void handleMessage(Message msg)
            {
            	super.handleMessage(msg);
                    // 2046: retry request, 100: http task event
                    if (msg.what==2046){
                    	try{
                    		getData();
                    	}catch (Exception ex){
                    		UleLog.excaption(ex);
                    	}
                    } else if (msg.what==100)
                               OnHttpTaskEvent(msg);     
            }      
    }; 	   	    	
   	
   	/**
   	 * msg.obj is cast before the switch, so every what-100 message must carry an httptaskresult,
   	 * even one whose arg1 falls to default and is ignored.
   	 */
   	final void OnHttpTaskEvent(Message msg){
       httptaskresult data = (httptaskresult)msg.obj;
       switch(msg.arg1){
       	case 2:
       		Start(data);
       		break;
       	case 4:
       		Error(data);
       		break;
       	case 5:
       		Complete(data);
       		break;
       	case 3:
       		Progress(data);
       		break;
       	default:
       		break;
       }
   	}
   	
   	@Override
	protected void execute(Configitem configItem) {
		 try {
			// The task gets _hd so its status messages return to handleMessage; if construction or
			// start throws httptaskException, the error is only logged and nothing here informs
			// the listener.
			runablehttptask4ule task = new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),configItem);	
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}	
	}

    public Handler GetHttpTaskHandler(){
        return _hd;
    }
    
    /**
     * Retries while _retryAble is set and _count is above zero, decrementing first. With _count at
     * 2, the first two errors each schedule a retry and the third reaches the Failure branch.
     * Failure is skipped when there is no listener or when myExpired is set.
     */
    public void Error(httptaskresult data){
    	if(_retryAble && _count > 0){
    		_count--;
    		new Timer().schedule(new TimerTask(){
        		@Override
        		public void run(){
        			try{
        			// The Timer thread only posts a message, so getData itself runs on the
        			// handler's thread after _delay milliseconds.
        			Message msg = _hd.obtainMessage(2046);
        			_hd.sendMessage(msg);
        			}catch(Exception ex){
                		UleLog.excaption(ex);
                	}
        		}
        	},
        	_delay);
    	}else{
    		 if(serviceLinstener != null){
    		 	if(!myExpired) {
    		 		serviceLinstener.Failure(data);
    		 	}
    	 	}
    	}
    }

	public AsyncShoppingOrderDetailService(String appApiKey, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String gameOrderCode, String gameCardAml, String langCode, String longitude, String latitude,
			String version) {
		super(	appApiKey, appInfo, userInfo, deviceInfo,
				gameOrderCode, gameCardAml, langCode, longitude, latitude,
				version);
	}
	
	/**
	 * The memory entry maps an expiry string to the result, and only its first key is read. A
	 * valid hit is delivered through Complete and returns true. A missing map, a null result or
	 * any exception falls through to the database, and false means neither cache answered.
	 */
	protected boolean getCache(String key){
		try {
			HashMap<String,httptaskresult> cacheMap = DataMemoryCacheProvider.get(key);
			if(cacheMap != null) {
				Iterator itr = cacheMap.keySet().iterator();
				String expired = (String) itr.next();
				httptaskresult result = (httptaskresult)cacheMap.get(expired);
				if(result != null) {
					if(isExpired(expired)){
						// expired then get from db; if match in db, no need to request api
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		}catch(Exception ex) {
			UleLog.excaption(ex);
		}
		
		return getFromDb(key);
	}
    
    private boolean getFromDb(String key) {
    	CacheDatabaseObj cacheObj = DataDbCacheProvider.get(key);
    	if(cacheObj != null) {
    		httptaskresult result = new httptaskresult(config, cacheObj.data);
    		result.contentEncode = cacheObj.encode;
			result.contentLength = cacheObj.length;
			result.contentType = cacheObj.type;
			result.responseCode = cacheObj.ret_code;
			result.Message = cacheObj.msg;
    		// The row stores its expiry as a long, so it is turned into a String to reuse the same
    		// isExpired check as the memory cache.
    		if(isExpired(String.valueOf(cacheObj.expired))) {
    			// expired from db then remove
    			DataDbCacheProvider.remove(key);
    			return false;
    		}else{
    			UleLog.info(TAG, "GET data from database cache");
    			// The refill after Complete calls super.saveToCache rather than this class's
    			// override, so the row is not written back to the database it came from.
    			Complete(result);
    			// load to memory again
    			super.saveToCache(cacheObj.expired, result);
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * The parent stores the result in memory, then saveToDb stores it in the database, both under
     * the current key field.
     */
    protected void saveToCache(long expired, httptaskresult data) {
    	super.saveToCache(expired, data);
        saveToDb(expired, data);
    }
    
	private void saveToDb(long expired, httptaskresult data) {
		CacheDatabaseObj cacheObj = new CacheDatabaseObj();
		cacheObj.name = getClass().getName();
		cacheObj.data = (String)data.Response;
		cacheObj.key = key;
		cacheObj.expired = expired;
		cacheObj.ret_code = data.responseCode;
		cacheObj.msg = data.Message;
		cacheObj.length = data.contentLength;
		cacheObj.type = data.contentType;
		cacheObj.encode = data.contentEncode;
		// With myExpired set, the existing row is updated; otherwise a new row is put.
		if (myExpired) {
			DataDbCacheProvider.update(cacheObj);
		} else {
			DataDbCacheProvider.put(cacheObj);
		}
	}
	
	/**
	 * Looks up this class's fully qualified name in /assets/uleapi.properties on the classpath. If
	 * the resource is missing or has no such entry, the default string is used.
	 */
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream inputStream = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(inputStream!=null)properties.load(inputStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = properties.getProperty(getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
	}
    
	protected void getCacheConfig() {
		// build the cache key from the configured field values
		CacheConfig config = UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());
		if(config != null) {
			// getFields returns only public fields, inherited ones included, so a configured param
			// that names no public field adds nothing to the key.
			Field[] files = getClass().getFields();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < config.params.size(); i++) {
				String param = config.params.get(i);
				for(int j = 0; j < files.length; j++) {
					if(param.equals(files[j].getName())){
						try {
							// Matched fields are appended as name#value$ in the order of
							// config.params. For example, params a and b holding 1 and 2 give
							// URL&a#1$b#2$, and a null value appends the text null.
							sb.append(files[j].getName()).append("#").append(files[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
				
			}
			// this.config is needed because the local CacheConfig named config shadows the field
			// that holds the request URL.
			key = this.config.URL + "&" + sb.toString();
		}else {
			// Without an entry in cacheConfigs, the parent builds the key.
			super.getCacheConfig();
		}
	}
    
}
