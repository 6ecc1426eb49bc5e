/*
 * Fetches order-number information asynchronously from the fixed
 * ConstData.API_URL_orderNumbersInfo endpoint, trying a memory cache and then a database cache
 * first. Task status returns through the Handler _hd and is dispatched by arg1. Errors are retried
 * by a Timer that posts what-2046 messages to _hd until _count runs out. Results saved through
 * saveToCache go to both caches under the inherited key, and the cache setting is read per class
 * from a properties resource.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingOrderNumbersInfoService;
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
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingOrderNumersInfoService extends ShoppingOrderNumbersInfoService{
	private static final String TAG = "AsyncShoppingListOrdersService";
	/**
	 * Created on the constructing thread's Looper, so retries and task callbacks run on that
	 * thread.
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
						ex.printStackTrace();
					}
                } else if (msg.what==100)
                           OnHttpTaskEvent(msg);     
            }      
    }; 	   	    	
   	
   	/**
   	 * The cast of msg.obj happens before the switch, so a what-100 message without an
   	 * httptaskresult fails even when arg1 matches no case.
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
			// Errors while creating or starting the task are printed and swallowed, so the
			// listener hears nothing from this path.
			runablehttptask4ule task = new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),configItem);	
			task.start();
		} catch (httptaskException e) {
			e.printStackTrace();
		}	
	}

    public Handler GetHttpTaskHandler(){
        return _hd;
    }
    
    /**
     * With _retryAble set and _count at 1, the first error drops _count to 0 and retries after
     * _delay ms. The next error goes to Failure, unless myExpired is set or there is no listener.
     */
    public void Error(httptaskresult data){
    	if(_retryAble && _count > 0){
    		_count--;
    		new Timer().schedule(new TimerTask(){
        		@Override
        		public void run(){
        			try{
        			// Each retry uses a new Timer whose task only posts to _hd, which keeps
        			// getData off the Timer's thread.
        			Message msg = _hd.obtainMessage(2046);
        			_hd.sendMessage(msg);
        			}catch(Exception ex){
						ex.printStackTrace();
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

	public AsyncShoppingOrderNumersInfoService(String appapikey,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String couponCodes, String langCode,
			String longitude, String latitude) {
		// The endpoint is fixed here, and callers supply only coupon codes and request context.
		super(	ConstData.API_URL_orderNumbersInfo,
				appapikey,
				appInfo,
				userInfo,
				deviceInfo,
				couponCodes,
				langCode,
				longitude,
				latitude);
	}

	/**
	 * Only the first key of the memory entry, an expiry string, is examined. The method returns
	 * true only after Complete has delivered a cached result. An absent entry, a null result or an
	 * exception falls through to the database.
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
			ex.printStackTrace();
		}
		
		return getFromDb(key);
	}
    
    /**
     * Rebuilds a result from the stored row. An expired row is deleted and false is returned. A
     * live row is delivered and refilled into memory through the parent's saveToCache, so it is
     * not written back to the database.
     */
    private boolean getFromDb(String key) {
    	CacheDatabaseObj cacheObj = DataDbCacheProvider.get(key);
    	if(cacheObj != null) {
    		httptaskresult result = new httptaskresult(config, cacheObj.data);
			result.contentEncode = cacheObj.encode;
			result.contentLength = cacheObj.length;
			result.contentType = cacheObj.type;
			result.responseCode = cacheObj.ret_code;
			result.Message = cacheObj.msg;
    		if(isExpired(String.valueOf(cacheObj.expired))) {
    			// expired from db then remove
    			DataDbCacheProvider.remove(key);
    			return false;
    		}else{
    			UleLog.info(TAG, "GET data from database cache");
    			Complete(result);
    			// load to memory again
    			super.saveToCache(cacheObj.expired, result);
    			return true;
    		}
    	}
    	return false;
    }
    
    protected void saveToCache(long expired, httptaskresult data) {
    	super.saveToCache(expired, data);
        saveToDb(expired, data);
    }
    
	/**
	 * Response is cast to String, so a non-String body throws here; myExpired selects update over
	 * put.
	 */
	private void saveToDb(long expired, httptaskresult data) {
		CacheDatabaseObj cacheObj = new CacheDatabaseObj();
		cacheObj.data = (String)data.Response;
		cacheObj.key = key;
		cacheObj.expired = expired;
		cacheObj.ret_code = data.responseCode;
		cacheObj.msg = data.Message;
		cacheObj.length = data.contentLength;
		cacheObj.type = data.contentType;
		cacheObj.encode = data.contentEncode;
		if (myExpired) {
			DataDbCacheProvider.update(cacheObj);
		} else {
			DataDbCacheProvider.put(cacheObj);
		}
	}
	
	/**
	 * Looks up the cache setting under this class's fully qualified name in
	 * /assets/uleapi.properties, falling back to "0#-1#0" when the resource or the entry is
	 * missing.
	 */
	protected void setCacheByProperties() {
		Properties properties = new Properties();
		InputStream inputStream = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(inputStream!=null)properties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		cache = properties.getProperty(getClass().getName(), "0#-1#0");
	}
    
}
