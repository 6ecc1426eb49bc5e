/*
 * Runs a request against a memory cache, then a database cache, or through an HTTP task launched
 * in execute. Task events reach httpTaskHandler and are forwarded by OnHttpTaskEvent to Start,
 * Progress, Error or Complete on this object. A new result given to saveToCache goes to both
 * caches, while a database hit is copied only into memory. Error schedules retries with a Timer
 * that posts message 2046 back to the handler, keeping the repeated getData on the handler's
 * thread.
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
import com.norvavel.ule.api.service.ShoppingFindPwdCodeService;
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

public class AsyncShoppingFindPwdCodeService extends ShoppingFindPwdCodeService {

	private static final String TAG = "AsyncShoppingFindPwdCodeService";

    public AsyncShoppingFindPwdCodeService(String url, AppInfo appInfo,UserInfo userInfo, DeviceInfo deviceInfo, String type,String mobile, String userName, String deviceType) {
        super(url, appInfo, userInfo, deviceInfo, type, mobile, userName, deviceType);
    }
	/**
	 * Because no Looper is passed, this handler uses the constructing thread's Looper and runs its
	 * callbacks there.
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
	 * arg1 2 calls Start, 3 Progress, 4 Error and 5 Complete. Unknown codes do nothing, and
	 * msg.obj is cast without a check.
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
     * Returns true only if a non-expired row exists and Complete has been called with the rebuilt
     * result.
     */
    private boolean getFromDb(String key) {
        boolean ret = false;        
        CacheDatabaseObj cache = DataDbCacheProvider.get(key);
        if(cache != null) {
            // Converting the expiry to a string lets the same isExpired check serve both cache
            // levels.
            String expired = String.valueOf(cache.expired);
            
            httptaskresult result = new httptaskresult(config, (String)cache.data);
            result.contentEncode = cache.encode;
            result.contentLength = cache.length;
            result.contentType = cache.type;
            result.responseCode = cache.ret_code;
            result.Message = cache.msg;
            
            if(isExpired(expired)) {
                // An expired row is deleted and the method returns false, so the caller treats it
                // as a miss.
                DataDbCacheProvider.remove(key);
            }else {
                UleLog.info(TAG, "GET data from database cache");
                Complete(result);
                ret = true;
                // Going straight to the superclass stores the result in memory without writing the
                // row back to the database.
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
        
        // When myExpired is set the row is updated; otherwise it is inserted as new.
        if (myExpired)
            DataDbCacheProvider.update(cache);          
        else        
            DataDbCacheProvider.put(cache);
    }    
	@Override
	public void Error(httptaskresult result) {
		// For example, _count 3 permits three retries before the fourth error reaches the else
		// branch.
		if (_retryAble&&_count>0) {
			_count--;
			// A fresh Timer serves each retry, and its task only posts a message, so getData runs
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
		    // Failure fires only once retries are exhausted, a listener exists, and myExpired is
		    // false.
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
			// Passing this handler routes the task's events to it as message 100. If the task
			// cannot be built, the exception is only logged and no callback occurs.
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
                // The memory entry maps its first key, the expiry string, to the cached result.
                String expired = memVal.keySet().iterator().next();
                httptaskresult result = memVal.get(expired);
                if(result != null) {
                    // An expired memory entry is removed before the database is consulted.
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
        // A miss, a null result or an exception all lead to the database lookup.
        if(!ret) {
            return getFromDb(key);  
        }
        return ret;
}
	@Override
	protected void saveToCache(long expireat, httptaskresult result) {
        super.saveToCache(expireat, result);
        // The superclass fills memory first, then the database row is written.
        saveToDb(expireat, result);
}
	
	@Override
	protected void setCacheByProperties() {
        Properties p = new Properties();
        // When the resource is absent or fails to load, p stays empty.
        InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(in!=null)p.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }    
        // The value is looked up under this class's fully qualified name, falling back to
        // "0#-1#0".
        this.cache = p.getProperty(this.getClass().getName(), "0#-1#0");
    }

}
