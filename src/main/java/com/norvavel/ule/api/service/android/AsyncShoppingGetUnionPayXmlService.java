/*
 * Runs the parent service's request on a background http task, with a memory cache and a database
 * cache checked first. The http task reports to one handler, which turns event codes into Start,
 * Progress, Complete and Error calls. A cache hit in getCache delivers the stored result through
 * Complete with no network call. New results go to memory and then to the database. Failures are
 * retried after _delay until the inherited _count runs out, and then the listener's Failure is
 * called.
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
import com.norvavel.ule.api.service.ShoppingGetUnionPayXmlService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingGetUnionPayXmlService extends ShoppingGetUnionPayXmlService {
    private static final String TAG = "AsyncShoppingGetUnionPayXmlService";

    public AsyncShoppingGetUnionPayXmlService(String url, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String merchantCode,
			String params, String signMsg, String asyncNotifyUrl,
			String notifyUrl, String orderType, String signType2) {
		super(url, appInfo, userInfo, deviceInfo, merchantCode, params, signMsg,
				asyncNotifyUrl, notifyUrl, orderType, signType2);
	}

	
	/**
	 * Has no Looper argument, so it is tied to the constructing thread's looper, and all
	 * callbacks, retries included, run on that thread.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 2046 retries the request, 100 carries an http task event
			if(msg.what==2046)
			{
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			}
			else if(msg.what==100)
			{
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	/**
	 * arg1 selects the callback for the result in obj; unknown codes do nothing.
	 */
	final void OnHttpTaskEvent(Message msg)
	{
		httptaskresult result=(httptaskresult)msg.obj;
		switch(msg.arg1)
		{
		case 3:Progress(result);break;
		case 5:Complete(result);break;
		case 2:Start(result);break;
		case 4:Error(result);break;
		}
	}
	
	/**
	 * Copies the stored row's body and metadata into a fresh result; the row is removed when
	 * isExpired reports it stale.
	 */
	private boolean getFromDb(String key){
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if(obj!=null){
			httptaskresult result = new httptaskresult(config,obj.data);
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			if(isExpired(String.valueOf(obj.expired))){
				DataDbCacheProvider.remove(key);
			}
			else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				// Uses the parent saveToCache on purpose, because this class's override would also
				// rewrite the database row.
				super.saveToCache(obj.expired,result);
				return true;
			}
		}
		return false;
	}
	
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		// The inherited myExpired flag chooses between update and put for the row.
		if(myExpired)
			DataDbCacheProvider.update(obj);
		else DataDbCacheProvider.put(obj);
	}
	
	@Override
	public void Error(httptaskresult result)
	{
		// Each retry uses one unit of _count; once it reaches zero, or retrying is off, the
		// failure goes to the listener.
		if((_retryAble)&&(_count>0))
		{
			_count--;
			Timer t= new Timer();
			TimerTask ts=new TimerTask()
			{
				public void run() {
					try {
						// Posts to the handler so that getData runs on the handler's thread, not
						// on the Timer thread.
						Message msg=handler.obtainMessage(2046);
						handler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			t.schedule(ts, _delay);
		}
		else if (serviceLinstener!=null)
		{
			serviceLinstener.Failure(result);
		}
	}
	
	
	public Handler GetHttpTaskHandler() {
		return handler;
	}
	@Override
	protected void execute(Configitem config){
		try {
			// The handler passed here is where the task's events arrive; a construction or start
			// exception is logged without calling Error.
			runablehttptask4ule hc=new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),config);
			hc.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	@Override
	protected boolean getCache(String key){
		try {
			HashMap<String, httptaskresult> temp = DataMemoryCacheProvider.get(key);
			if(temp!=null){
				// The first key of the stored map is the expiry value tested by isExpired.
				String memkey = temp.keySet().iterator().next();
				httptaskresult cache = temp.get(memkey);
				if(cache!=null){
					if(isExpired(memkey)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					else {
						UleLog.info(TAG, "GET data from memory cache");
						Complete(cache);
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Errors, for example from an empty map, are logged, and the lookup continues in the
			// database.
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	
	@Override
    protected void saveToCache(long timestamp,httptaskresult result) {
		super.saveToCache(timestamp,result);
		saveToDb(timestamp,result);
	}
    

}
