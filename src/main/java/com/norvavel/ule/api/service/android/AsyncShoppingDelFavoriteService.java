/*
 * Answers a request from a two-level cache or from an HTTP task. getCache checks the memory cache
 * first and then a database cache. execute starts a task whose events come back to
 * httpTaskHandler, and OnHttpTaskEvent turns them into Start, Progress, Error or Complete calls on
 * this object. A fresh result passed to saveToCache is stored in memory and in the database, while
 * a database hit is copied back into memory only. Error retries through a Timer that posts message
 * 2046 to the same handler, so the repeated getData runs on the handler's thread, not the timer's.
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
import com.norvavel.ule.api.service.ShoppingDelFavoriteService;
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

public class AsyncShoppingDelFavoriteService extends ShoppingDelFavoriteService {

	private static final String TAG = "AsyncShoppingDelFavoriteService";

    public AsyncShoppingDelFavoriteService(String url, AppInfo appInfo,UserInfo userInfo, DeviceInfo deviceInfo, String cookieUserCode,String cookie, String mobileRegion, String productCode, String pasw, String pageNum,String pageSize) {
        super(url, appInfo, userInfo, deviceInfo, cookieUserCode, cookie, mobileRegion, productCode, pasw, pageNum, pageSize);
    }
	/**
	 * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the service, and every callback it dispatches runs on that thread.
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
	 * Maps the event code in arg1 to a callback: 2 Start, 3 Progress, 4 Error, 5 Complete. Any
	 * other code is ignored, and msg.obj is cast without a check.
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
     * Returns true only when a stored row exists, is not expired, and Complete has already been
     * called with it.
     */
    private boolean getFromDb(String key) {
        boolean ret = false;        
        CacheDatabaseObj cache = DataDbCacheProvider.get(key);
        if(cache != null) {
            // Turns the stored expiry into a string so the same isExpired check used for
            // memory-cache keys applies here.
            String expired = String.valueOf(cache.expired);
            
            httptaskresult result = new httptaskresult(config, (String)cache.data);
            result.contentEncode = cache.encode;
            result.contentLength = cache.length;
            result.contentType = cache.type;
            result.responseCode = cache.ret_code;
            result.Message = cache.msg;
            
            if(isExpired(expired)) {
                // Deletes the stale row so later lookups skip it, and leaves ret false so the
                // caller sees a miss.
                DataDbCacheProvider.remove(key);
            }else {
                UleLog.info(TAG, "GET data from database cache");
                Complete(result);
                ret = true;
                // Calls the superclass version directly, so the result refills the memory cache
                // without being written back to the database it just came from.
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
        
        // Updates the existing row when myExpired is set and inserts a new one otherwise.
        if (myExpired)
            DataDbCacheProvider.update(cache);          
        else        
            DataDbCacheProvider.put(cache);
    }    
	@Override
	public void Error(httptaskresult result) {
		// With retrying enabled and _count at 2, two errors schedule retries and the third reaches
		// the else branch.
		if (_retryAble&&_count>0) {
			_count--;
			// Each retry gets its own Timer. Its task only posts a message, so getData runs back
			// on the handler's thread.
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
		    // Failure is reported only after the retries are spent, a listener is set, and
		    // myExpired is false.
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
			// Handing the task this handler makes its events arrive as message 100 here. If
			// construction fails, the error is logged and no callback follows.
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
                // A memory entry is a map whose first key is the expiry string and whose value is
                // the cached result.
                String expired = memVal.keySet().iterator().next();
                httptaskresult result = memVal.get(expired);
                if(result != null) {
                    // An expired entry is dropped and the database is tried instead.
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
        // A missing entry, a null result, or an exception all fall back to the database.
        if(!ret) {
            return getFromDb(key);  
        }
        return ret;
}
	@Override
	protected void saveToCache(long expireat, httptaskresult result) {
        super.saveToCache(expireat, result);
        // The memory copy is written first through the superclass, then the database row.
        saveToDb(expireat, result);
}
	
	@Override
	protected void setCacheByProperties() {
        Properties p = new Properties();
        // If the resource is missing or fails to load, p stays empty.
        InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(in!=null)p.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }    
        // The setting is looked up under this class's fully qualified name, and "0#-1#0" is used
        // when it is absent.
        this.cache = p.getProperty(this.getClass().getName(), "0#-1#0");
    }

}
