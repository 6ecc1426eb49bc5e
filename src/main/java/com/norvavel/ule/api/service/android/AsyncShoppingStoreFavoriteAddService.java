/*
 * Sends a service request asynchronously and looks for its answer in a memory cache and then a
 * database cache before any network work. A hit in either cache calls Complete at once. A database
 * hit also copies the result back into memory, and saveToCache writes new results to both stores.
 * Http task messages and delayed retries both go through the Handler _hd, which dispatches task
 * stages to Start, Progress, Error and Complete. The Handler binds to the constructing thread's
 * Looper, so construction needs a thread that has one.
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
import com.norvavel.ule.api.service.ShoppingStoreFavoriteAddService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;

/**
 * ShoppingStoreFavoriteAddService 异步处理，实现异步获取数据，返回异步事件
 *
 */
public class AsyncShoppingStoreFavoriteAddService extends ShoppingStoreFavoriteAddService{

	private static final String TAG = "AsyncShoppingStoreFavoriteAddService";


	

	
	
    public AsyncShoppingStoreFavoriteAddService(String cookies, AppInfo app,
            UserInfo user, DeviceInfo device, String m_type, String m_id,
            String m_name, String s_id, String s_name, String t) {
        super(cookies, app, user, device, m_type, m_id, m_name, s_id, s_name, t);
    }


	
	// 2046: retry request, 100: http task event
	Handler _hd=new Handler(){
		// The Handler has no explicit Looper, so this runs on whichever thread created the
		// service. A getData failure during a retry is logged and not rethrown.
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
		// msg.obj is cast before the stage switch, so a message of any stage must hold an
		// httptaskresult or null. Stages outside 2 to 5 are silently dropped.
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
     * A stored row becomes an httptaskresult first. If it has expired, the row is removed and
     * false returned. Otherwise the result is completed and true returned.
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
                // super.saveToCache puts the row back into memory only, keeping its stored expiry.
                // The override would also update the database with data that came from it.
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
            // This uses the inherited key field as the row key. The String cast on Response throws
            // if the body is some other type.
            CacheDatabaseObj obj = new CacheDatabaseObj();
            obj.data = (String) response.Response;
            obj.key = key;
            obj.expired = expired;
            obj.ret_code = response.responseCode;
            obj.msg = response.Message;
            obj.length = response.contentLength;
            obj.type =  response.contentType;
            obj.encode = response.contentEncode;
            
            // myExpired, which is not assigned here, picks update over put.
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
		// Each retry spends one of _count. For example, if _count starts at 1 and is not reset
		// elsewhere, one retry is tried and the next error reaches the listener.
		if (_retryAble && _count>0) 
		{
			_count--;
			// The TimerTask posts 2046 rather than calling getData, so the retry runs back on
			// _hd's thread once _delay has passed.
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
			// A listener is optional, and without one a final failure produces no callback.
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
			// _hd goes to the task here, so its messages return through handleMessage. An
			// httptaskException is logged and not reported further.
			runablehttptask4ule task=new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),item);
			task.start();
		}catch(httptaskException ex){
			UleLog.excaption(ex);
		}
	}

	@Override
	protected boolean getCache(String cacheKey) {
	    try{
	        // Only the first key of the memory map is used, and it serves as the expiry string
	        // given to isExpired. An expired entry is dropped and the database tried. Missing
	        // entries and exceptions, including an empty map, also fall to the final getFromDb.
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
        // super stores to memory and saveToDb stores the same result and expiry to the database.
        super.saveToCache(expired, result);  
        saveToDb(expired, result);
    }
	    
}
