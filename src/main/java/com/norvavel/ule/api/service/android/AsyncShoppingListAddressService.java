/*
 * Loads the delivery address list asynchronously behind a memory and database cache. getCache
 * tries memory, then the database, and hands unexpired hits to Complete; otherwise execute starts
 * an HTTP task that reports through AddressMessageHandler into OnHttpTaskEvent. saveToCache writes
 * fresh results to both caches, and Error either schedules an AddressRetryTask that reruns getData
 * or reports Failure.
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
import com.norvavel.ule.api.service.ShoppingListAddressService;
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

/**
 * 收货地址列表服务接口
 */
public class AsyncShoppingListAddressService extends ShoppingListAddressService{
	private static final String TAG = "AsyncShoppingListAddressService";
	Handler httpTaskHandler;
	
	public AsyncShoppingListAddressService(String URL, AppInfo appInfo,
			UserInfo user, DeviceInfo deviceInfo,String userName,String orderString,String objType,String isActive) {
		super(URL, appInfo, user, deviceInfo,userName,orderString,objType,isActive);
		// The handler binds to the Looper of the thread that builds this service, so its callbacks
		// run on that thread.
		httpTaskHandler=new AddressMessageHandler(this);
	}

	
	/**
	 * 异步回调方法
	 */
	final void OnHttpTaskEvent(Message m){
		// Maps arg1 values 2 to 5 onto Start, Progress, Error and Complete; any other value is
		// ignored.
		httptaskresult httpTaskResult=(httptaskresult) m.obj;
		switch (m.arg1){
		case 3:
			this.Progress(httpTaskResult);
			break;
		case 4:
			this.Error(httpTaskResult);
			break;
		case 5:
			this.Complete(httpTaskResult);
			break;
		case 2:
			this.Start(httpTaskResult);
			break;
		}
	}
	
	/**
	 * 从数据库读缓存
	 */
	private boolean getFromDb(String key){
		boolean bool=false;
		CacheDatabaseObj obj=DataDbCacheProvider.get(key);
		if (obj!=null){
			// Copies the stored row's fields into a result shaped like a network response.
			httptaskresult result = new httptaskresult(this.config,obj.data);
			result.contentEncode=obj.encode;
			result.contentLength=obj.length;
			result.contentType=obj.type;
			result.responseCode=obj.ret_code;
			result.Message=obj.msg;
			// The expiry number becomes a string to match the string form used as the memory
			// cache's map key.
			if (this.isExpired(String.valueOf(obj.expired))){
				//过期后，将其从缓存中删除
				DataDbCacheProvider.remove(key);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(result);
				//同时存在memory中！
				super.saveToCache(obj.expired, result);
				bool=true;
			}
		}
		return bool;
	}
	/**
	 * 存缓存到数据库中
	 */
	private void saveToDb(long expired,httptaskresult result){
		CacheDatabaseObj obj=new CacheDatabaseObj();
		obj.data=(String) result.Response;
		obj.key=key;
		obj.expired=expired;
		obj.ret_code=result.responseCode;
		obj.msg=result.Message;
		obj.length=result.contentLength;
		obj.type=result.contentType;
		obj.encode=result.contentEncode;
		// With myExpired set the existing row is updated; otherwise a new row is put.
		if (myExpired){
			//已过期，更新一下缓存
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	@Override
	public void Error(httptaskresult o) {
		// Retries while _retryAble holds and _count is positive, decrementing _count and
		// scheduling AddressRetryTask after _delay on a new Timer.
		if(_retryAble&&_count>0){
			_count--;
			Timer timer=new Timer();
	        timer.schedule(new AddressRetryTask(this), _delay);
		}else{
			if(serviceLinstener!=null&&!myExpired){
				//如果有过期缓存，读取缓存时已回调过Complete方法，此时失败则应该忽略；否则需回调Failure方法
				serviceLinstener.Failure(o);
			}
		}
	}
	
	/**
	 * 获取异步数据的handler
	 */
	public Handler GetHttpTaskHandler()
	{
		return this.httpTaskHandler;
	}
	
	@Override
	protected void execute(Configitem config) {
        // 创建一个异步任务根据底层操作的步骤添加进入异步任务执行列表，根据需要设定回调入口的handler
        try {
			// The task reports through this service's handler, which routes message 100 back to
			// OnHttpTaskEvent.
			runablehttptask4ule runablehttptask = new runablehttptask4ule(getExcecutor(),this.GetHttpTaskHandler(), config);
	        runablehttptask.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);;
		}        
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	protected boolean getCache(String key) {
		try {
			// The memory map's first key is the expiry string and its value the cached result;
			// other keys are not read.
			HashMap<String,httptaskresult> data = DataMemoryCacheProvider.get(key);
			if (data!=null){
				Iterator iterator = data.keySet().iterator(); 
				String k=(String) iterator.next();
				httptaskresult result=(httptaskresult) data.get(k);
				if (result!=null){
					if (this.isExpired(k)){
						//过期后，将其从缓存中删除
						DataMemoryCacheProvider.remove(key);
						// An expired memory entry leads to the database; an empty map throws from
						// next and also ends in the database lookup below.
						return getFromDb(key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						return true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);;
		}
		return getFromDb(key);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties p = new Properties();
		// A missing assets file leaves the properties empty, so the default cache string applies.
		InputStream is=this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(is!=null)p.load(is);
		} catch (IOException e) {
			UleLog.excaption(e);;
		}
		this.cache=p.getProperty(this.getClass().getName(),"0#-1#0");
	}
}
