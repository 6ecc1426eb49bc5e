/*
 * Runs the pre-order request off the caller's thread, backed by a memory cache and a database
 * cache. execute starts an HTTP task that posts its events to PreOrderHandler, which passes them
 * through OnHttpTaskEvent to Complete, Error, Progress or Start. getCache tries memory, then the
 * database, and completes from an unexpired entry; saveToCache fills both. On error with retries
 * left, PreOrderRetryTask makes the handler call getData again.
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
import com.norvavel.ule.api.service.ShoppingPreOrderService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;

/**
 * 我们使用Andrdoid自带的Handler机制来实现异步。
 * 
 * 配合 com.norvavel.ule.api.service.android.PreOrderHandler使用。
 * 
 * 
 * */
public class AsyncShoppingPreOrderService extends ShoppingPreOrderService {
private final static String TAG=AsyncShoppingPreOrderService.class.getSimpleName();
	
	/**
	 * Created with the object, so it binds to the constructing thread's Looper, and HTTP task
	 * events and retries are handled on that thread.
	 */
	Handler handler=new PreOrderHandler(this);
	public AsyncShoppingPreOrderService(String url, AppInfo app_info, UserInfo user_info, DeviceInfo device_info,String server_area_id,String user_id,String sign_type,String signed_str,String cart_ids,String location_ids) {
		super(url, app_info, user_info, device_info,server_area_id,user_id,sign_type,signed_str,cart_ids,location_ids);
		
	}

	
	
	
	
	
	/**
	 * Reached from the handler for message 100. arg1 picks the phase, values other than 2 to 5 are
	 * ignored, and obj must be an httptaskresult.
	 */
	final void OnHttpTaskEvent(Message msg){
		httptaskresult hr=(httptaskresult)msg.obj;
		switch(msg.arg1)
		{
		
		case 5: //完成
			Complete(hr);
			break;
		case 4: //出错
			Error(hr);
			break;
		case 3: //进度
			Progress(hr);
			break;
		case 2: //开始
			Start(hr);
			break;
		}
	}
	
	
	/**
	 * 从数据库中获取数据。
	 * 如果数据库中没有数据或已经过期了，则返回false，反之则返回true。
	 * 
	 * */
	private boolean getFromDb(String key){
		boolean exists=false;
		
		CacheDatabaseObj obj=DataDbCacheProvider.get(key);
		if(obj!=null){
			
			httptaskresult ret=new httptaskresult(config,obj.data);
			ret.contentEncode=obj.encode;
			ret.contentLength=obj.length;
			ret.contentType=obj.type;
			ret.responseCode=obj.ret_code;
			ret.Message=obj.msg;
			// The expiry goes through String.valueOf because isExpired takes the same string form
			// that getCache reads from the memory map key.
			if(!isExpired(String.valueOf(obj.expired))){
				UleLog.info(TAG,"GET data from database cache");
				this.Complete(ret);
				exists=true;
				// Calls the parent version so only the memory cache is refilled; this class's
				// override would also write the row back to the database.
				super.saveToCache(obj.expired, ret);
			}else{
				DataDbCacheProvider.remove(key);
			}
		}
		return exists;
	}
	/**
	 * 数据写入数据库
	 * */
	private void saveToDb(long expired,httptaskresult ret){
		CacheDatabaseObj obj=new CacheDatabaseObj();
		obj.data=(String)ret.Response;
		obj.key=key;
		obj.expired=expired;
		obj.ret_code=ret.responseCode;
		obj.msg=ret.Message;
		obj.length=ret.contentLength;
		obj.type=ret.contentType;
		obj.encode=ret.contentEncode;
		// myExpired decides between updating the existing row and inserting a new one.
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}
		else
		{
			DataDbCacheProvider.put(obj);
		}
	}
	
	
	@Override
	public void Error(httptaskresult ret) {
		// With _count at 2, the first two errors each schedule a retry after _delay ms, and the
		// third reaches the listener, but only while myExpired is false.
		if(this._retryAble && this._count>0){
			//需要重试，并且次数>0的
			_count--;
			new Timer().schedule(new PreOrderRetryTask(this), this._delay);
		}else{
			if(serviceLinstener!=null && !myExpired)
				serviceLinstener.Failure(ret);
		}
		
	}
	/**
	 * 获取Handler
	 * */
	public Handler GetHttpTaskHandler(){
		return handler;
	}




	@Override
	protected void execute(Configitem congif)  {
		try {
			// An httptaskException is only logged here and never reaches the listener.
			runablehttptask4ule rht=new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),congif);
			rht.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}


	@Override
	protected boolean getCache(String key) {
		try{
			HashMap<String, httptaskresult> m= DataMemoryCacheProvider.get(key);
			if(m!=null){
				// The map's single key is the expiry string. An empty map throws here, and that
				// exception, like any other, falls through to the database lookup.
				String _k=m.keySet().iterator().next();
				httptaskresult ret=m.get(_k);
				if(ret!=null){
					if(!isExpired(_k)){
						UleLog.info(TAG,"GET data from memory cache");
						this.Complete(ret);
						return true;
					}
					else
					{
						DataMemoryCacheProvider.remove(key);
						return this.getFromDb(key);
					}
					
				}
			}
			
		}
		catch (Exception e) {
			UleLog.excaption(e);
		}
		
		return this.getFromDb(key);
	}




	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		this.saveToDb(expired,ret);
	}

}
