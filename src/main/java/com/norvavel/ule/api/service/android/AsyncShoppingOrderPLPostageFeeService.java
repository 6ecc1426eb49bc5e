/*
 * Requests postage fees asynchronously from the fixed ConstData.API_URL_postageFee endpoint for
 * given coupon codes and shipping products, using memory and then a database as caches. The
 * Handler _hd receives task status, routes what-100 messages by arg1, and reruns getData on
 * what-2046 retry messages posted by a Timer. Error keeps retrying while _count is positive, then
 * reports Failure to the listener. saveToCache writes each fresh result to memory and to the
 * database under the inherited key.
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
import com.norvavel.ule.api.service.ShoppingOrderPLPostageFeeService;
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

public class AsyncShoppingOrderPLPostageFeeService extends ShoppingOrderPLPostageFeeService{
	private static final String TAG = "AsyncShoppingOrderPLPostageFeeService";
	/**
	 * The Handler is tied to the Looper of the thread that builds the service, and all callbacks
	 * below execute there.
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
   	 * The cast to httptaskresult precedes the switch, so any what-100 message must carry one,
   	 * whatever its arg1.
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
			// Passing _hd lets the task report status back to this service. An httptaskException
			// is printed and dropped, with no Failure sent.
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
     * _count is decremented before each retry. Starting from 3, three errors schedule retries and
     * the fourth ends in Failure, provided a listener exists and myExpired is not set.
     */
    public void Error(httptaskresult data){
    	if(_retryAble && _count > 0){
    		_count--;
    		new Timer().schedule(new TimerTask(){
        		@Override
        		public void run(){
        			try{
        			// Posting to _hd moves the retried getData from the Timer thread onto the
        			// handler's thread after _delay ms.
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

	public AsyncShoppingOrderPLPostageFeeService(String appapikey,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String couponCodes, String shippingProducts, String langCode,
			String longitude, String latitude) {
		// Callers choose coupon codes and shipping products, and the endpoint is always the
		// postage-fee URL.
		super(
				ConstData.API_URL_postageFee,
				appapikey,
				appInfo,
				userInfo,
				deviceInfo,
				couponCodes,
				shippingProducts,
				langCode,
				longitude,
				latitude);
	}

	/**
	 * The memory entry pairs an expiry string with a result, and just its first key is used. A
	 * live hit calls Complete and returns true. Any miss, null result or exception leads to the
	 * database lookup.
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
    
    private boolean getFromDb(String key) {
    	CacheDatabaseObj cacheObj = DataDbCacheProvider.get(key);
    	if(cacheObj != null) {
    		// The row's stored fields are copied onto a fresh result before its expiry is checked.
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
    			// After delivery, the parent's saveToCache restores the memory entry without
    			// rewriting the database row.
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
	 * When myExpired is set, the stored row is updated instead of a new one being put.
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
	 * Reads the cache setting for this class name from /assets/uleapi.properties, using "0#-1#0"
	 * when nothing is found.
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
