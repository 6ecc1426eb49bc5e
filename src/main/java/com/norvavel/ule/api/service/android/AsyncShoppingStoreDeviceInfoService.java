/*
 * Runs one service request asynchronously on Android, answering it first from an in-memory cache,
 * then from a database cache, and otherwise through an http task whose events come back on a
 * single Handler. getCache checks memory and falls through to getFromDb, which on a hit also
 * refills memory, while saveToCache writes to both layers. Task events reach _hd and are sent by
 * stage to Start, Progress, Error or Complete. Error either schedules a delayed retry through the
 * same Handler or reports failure to serviceLinstener. Because _hd is created along with the
 * object, the service must be built on a thread that has a Looper.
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
import com.norvavel.ule.api.service.ShoppingStoreDeviceInfoService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;

/**
 * ShoppingStoreDeviceInfoService 异步处理，实现异步获取数据，返回异步事件
 *
 */
public class AsyncShoppingStoreDeviceInfoService extends ShoppingStoreDeviceInfoService{

	private static final String TAG = "AsyncShoppingStoreDeviceInfoService";


	public AsyncShoppingStoreDeviceInfoService(String cookies, AppInfo app,
			UserInfo user, DeviceInfo device, String parameter1, String parameter2,
			String parameter3,String parameter4, String parameter5,
			String parameter6, String parameter7, String parameter8) {
		super(cookies, app, user, device, parameter1, parameter2,
				parameter3, parameter4, parameter5, parameter6, parameter7, parameter8);
	}

    public AsyncShoppingStoreDeviceInfoService(String cookies, AppInfo app,
            UserInfo user, DeviceInfo device, String parameter1, String parameter2,
            String parameter3,String parameter4, String parameter5,
            String parameter6, String parameter7, String parameter8,String parameter9) {
        super(cookies, app, user, device, parameter1, parameter2,
                parameter3, parameter4, parameter5, parameter6, parameter7, parameter8,parameter9);
    }

	
	// 2046: retry request, 100: http task event
	Handler _hd=new Handler(){
		// The Handler was made without a Looper argument, so this runs on the Looper of the thread
		// that built the service, and retries and task events share that thread. Exceptions from
		// getData are logged, and any other what value is ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==2046)
			{
				try{
					getData();
				}catch(Exception ex){
					UleLog.excaption(ex);
				}
			}else if(msg.what==100){
				OnHttpTaskEvent(msg);
			}
		}
	};

	/**
	 * Dispatches an http task event by its stage (arg1).
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg)
	{
		// The cast runs before arg1 is checked, so every message must carry an httptaskresult or
		// null. Stages 2 to 5 map to Start, Progress, Error and Complete, and any other arg1 does
		// nothing.
		httptaskresult res=(httptaskresult) msg.obj;					 
		switch(msg.arg1)
		{
			case 2:
				Start(res);
				break;
			case 3:
				Progress(res);
				break;
			case 4:
				Error(res);
				break;
			case 5:
				Complete(res);break;				
		}
	}
	
    /**
     * The result is built from the row before the expiry test. An expired row is deleted and false
     * is returned, as it is for a missing row, so false means nothing was delivered from cache.
     */
    private boolean getFromDb(String key) {
        CacheDatabaseObj objDb=DataDbCacheProvider.get(key);

        if(objDb!=null)
        {
            httptaskresult res0=new httptaskresult(config, objDb.data);
            res0.contentEncode= objDb.encode;
            res0.contentLength= objDb.length;
            res0.contentType= objDb.type;
            res0.responseCode= objDb.ret_code;
            res0.Message= objDb.msg;
            if (isExpired(String.valueOf(objDb.expired)))
            {
                DataDbCacheProvider.remove(key);
                return false;
            }
            else
            {
                UleLog.info(TAG, "GET data from database cache");  
                Complete(res0);
                // This calls super.saveToCache and not the override, so it refills only memory
                // with the row's own expiry and does not write the same row back to the database.
                super.saveToCache(objDb.expired, res0);
                return true;
            }

        }
        return false;
    }
	
	    
	    /**
         * save data to the database cache.
         * @param expired
         * @param response
         */
        private void saveToDb(long expired, httptaskresult response)
        {
            // The row is keyed by the inherited key field. Response is cast to String, so a
            // non-string body throws ClassCastException here.
            CacheDatabaseObj obj = new CacheDatabaseObj();
            obj.data = (String) response.Response;
            obj.key = key;
            obj.expired = expired;
            obj.ret_code = response.responseCode;
            obj.msg = response.Message;
            obj.length = response.contentLength;
            obj.type =  response.contentType;
            obj.encode = response.contentEncode;
            
            // When myExpired is true an existing row is updated; otherwise a new row is put. The
            // flag is not set in this class.
            if (myExpired)
            {
                DataDbCacheProvider.update(obj);
            }
            else
            {
                DataDbCacheProvider.put(obj);
            }
        }
	
	
	@SuppressWarnings("unused")
	@Override
	public void Error(httptaskresult result)
	{
		// Each error while retries are left uses one up. For example, with _count at 2 and nothing
		// resetting it, the first two errors retry and the third goes to Failure.
		if (_retryAble && _count>0) 
		{
			_count--;
			// The Timer thread only posts 2046 instead of calling getData, so the retry runs on
			// _hd's thread after _delay. Each retry makes a new Timer.
			java.util.Timer timer = new java.util.Timer();
			timer.schedule(new java.util.TimerTask() 
			{
				@Override
				public void run() 
				{
					try {
						Message msg=_hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					}
					catch (Exception e) 
					{
						UleLog.excaption(e);
					}									 
				}
			}, _delay);
		}
		else 
		{
			// Failure is reported only when retrying is off or used up, and is skipped if no
			// listener is set.
			if (serviceLinstener != null)
				serviceLinstener.Failure(result);
		}
	}
	
	public Handler GetHttpTaskHandler()
	{
		return _hd;
	}
	
	@Override
	protected void execute(Configitem item) {

		try{	
			// The task gets the inherited executor, _hd and the request item. An httptaskException
			// while building or starting it is only logged.
			runablehttptask4ule task=new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),item);
			task.start();
		}catch(httptaskException ex){
			UleLog.excaption(ex);
		}
	}

	@Override
	protected boolean getCache(String cacheKey) {
	    try{
	        // The map's first key is read as the expiry, in the same string form that getFromDb
	        // makes from a long. A null map, a null value or any exception, including next() on an
	        // empty map, ends in getFromDb at the bottom.
	        HashMap<String,httptaskresult> map = DataMemoryCacheProvider.<httptaskresult>get(cacheKey);
	        if(map != null){
	            //process cache data
	            String key=map.keySet().iterator().next();
	            httptaskresult obj0 = (httptaskresult)map.get(key); 
	            if (obj0 != null) {
	                if (isExpired(key))
	                {
	                    DataMemoryCacheProvider.remove(cacheKey);	                   
	                    return getFromDb(cacheKey);
                    }
                    else
                    {
                        UleLog.info(TAG, "GET data from memory cache");
                        Complete(obj0); return true;
                    }
	            }
	        }
	    }catch(Exception ex){
	        UleLog.excaption(ex);
	    }	    
	    return getFromDb(cacheKey);
	}
	    	    
  
    @Override
    protected void saveToCache(long expired,httptaskresult result) {
        // Memory is written first, then the database, so one save fills both layers that getCache
        // reads.
        super.saveToCache(expired, result);  
        saveToDb(expired, result);
    }
	    
}
