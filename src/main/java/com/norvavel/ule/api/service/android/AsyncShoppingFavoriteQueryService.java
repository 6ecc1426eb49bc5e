/*
 * Serves a request from a memory cache, then a database cache, or from an HTTP task started by
 * execute. The task posts its events to httpTaskHandler, and OnHttpTaskEvent dispatches them to
 * Start, Progress, Error or Complete. saveToCache writes a new result to both cache levels, while
 * a database hit is put back into memory only. On error, a Timer posts message 2046 to the
 * handler, so getData is retried on the handler's thread instead of the timer's.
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
import com.norvavel.ule.api.service.ShoppingFavoriteQueryService;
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

public class AsyncShoppingFavoriteQueryService extends ShoppingFavoriteQueryService {

	private static final String TAG = "AsyncShoppingFavoriteQueryService";

    public AsyncShoppingFavoriteQueryService(String url, AppInfo appInfo,UserInfo userInfo, DeviceInfo deviceInfo, String cookieUserCode,String cookie, String mobileRegion, String version, String postion,int pageIndex,int pageSize) {
        super(url, appInfo, userInfo, deviceInfo, cookieUserCode, cookie, mobileRegion, version, postion, pageIndex, pageSize);
    }
	/**
	 * Created with Handler's no-argument constructor, it uses the Looper of the constructing
	 * thread, which is where all of its dispatched callbacks run.
	 */
	Handler httpTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: retry timer fired, 100: event from the http task
			if (msg.what == 2046) {				
				try {					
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
	 * The arg1 codes are 2 Start, 3 Progress, 4 Error and 5 Complete. Other codes are ignored, and
	 * msg.obj is cast unchecked.
	 */
	final void OnHttpTaskEvent(Message msg){
		httptaskresult result=(httptaskresult)msg.obj;
		switch (msg.arg1) {
			case 2:
				this.Start(result);
				break;
			case 3:
				this.Progress(result);
				break;
			case 4:
				this.Error(result);
				break;
			case 5:
				this.Complete(result);
				break;
		}
	}
	
    /**
     * Gives true only when a row is found, has not expired, and has already been passed to
     * Complete.
     */
    private boolean getFromDb(String key) {
        boolean ret = false;        
        CacheDatabaseObj cache = DataDbCacheProvider.get(key);
        if(cache != null) {
            // The stored long expiry is made a string so that isExpired treats it like a
            // memory-cache key.
            String expired = String.valueOf(cache.expired);
            
            httptaskresult result = new httptaskresult(config, (String)cache.data);
            result.contentEncode = cache.encode;
            result.contentLength = cache.length;
            result.contentType = cache.type;
            result.responseCode = cache.ret_code;
            result.Message = cache.msg;
            
            if(isExpired(expired)) {
                // A stale row is removed and ret stays false, which reports a miss to the caller.
                DataDbCacheProvider.remove(key);
            }else {
                UleLog.info(TAG, "GET data from database cache");
                Complete(result);
                ret = true;
                // Invoking the superclass method refills memory only and skips a redundant
                // database write.
                super.saveToCache(cache.expired, result); 
            }
            
        }
        return ret;
    }
    private void saveToDb(long expired, httptaskresult result) {
        CacheDatabaseObj cache = new CacheDatabaseObj();
        cache.data = (String)result.Response;
        cache.key = super.key;
        cache.expired = expired;
        cache.ret_code = result.responseCode;
        cache.msg = result.Message;
        cache.length = result.contentLength;
        cache.type = result.contentType;
        cache.encode = result.contentEncode;
        
        // myExpired selects an update of the existing row; otherwise a new row is inserted.
        if (myExpired)
            DataDbCacheProvider.update(cache);          
        else        
            DataDbCacheProvider.put(cache);
    }    
	@Override
	public void Error(httptaskresult result) {
		// For example, _count 1 allows one retry, and the next error goes to the else branch.
		if (_retryAble&&_count>0) {
			_count--;
			// Every retry uses a new Timer. Because the timer task only posts message 2046,
			// getData executes on the handler's thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {					
					try {					
						Message msg=httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}					
				}
			}, _delay);

		} else {
		    // No Failure is sent while retries remain, when no listener is set, or when myExpired
		    // is true.
		    if(serviceLinstener != null && !myExpired)
	            serviceLinstener.Failure(result);			
		}
	}
	
	public Handler GetHttpTaskHandler(){
		return httpTaskHandler;
	}

	@Override
	protected void execute(Configitem config) {
		runablehttptask4ule task;
		try {
			// The handler passed in is where the task's message-100 events land. A construction
			// failure is only logged, so no callback is sent.
			task = new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}

	@Override
	protected boolean getCache(String key) {
        boolean ret = false;
        try {
            HashMap<String, httptaskresult> memVal = DataMemoryCacheProvider.get(key);
            if(memVal != null) {
                // The first key of the memory entry holds the expiry string, and its value is the
                // result.
                String expired = memVal.keySet().iterator().next();
                httptaskresult result = memVal.get(expired);
                if(result != null) {
                    // When the entry is expired, it is removed from memory and the database gets a
                    // turn.
                    if (isExpired(expired)) {
                        DataMemoryCacheProvider.remove(key);
                        return getFromDb(key);
                    } else {
                        UleLog.info(TAG, "GET data from memory cache");
                        Complete(result);
                        ret = true;
                    }
                }
            }
        } catch(Exception e) {
            UleLog.excaption(e);
        }
        // Reached on a missing entry, a null result or a caught exception, each of which falls
        // back to the database.
        if(!ret) {
            return getFromDb(key);  
        }
        return ret;
}
	@Override
	protected void saveToCache(long expireat, httptaskresult result) {
        super.saveToCache(expireat, result);
        // Memory is written first via the superclass, then the database.
        saveToDb(expireat, result);
}
	
	@Override
	protected void setCacheByProperties() {
        Properties p = new Properties();
        // A missing or unreadable resource leaves p empty.
        InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(in!=null)p.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }    
        // Keyed by this class's fully qualified name, with "0#-1#0" as the fallback value.
        this.cache = p.getProperty(this.getClass().getName(), "0#-1#0");
    }

}
