/*
 * Runs its base service's request asynchronously on Android, with a memory cache and a database
 * cache in front of the network. execute starts an HTTP task that is given _hd, and
 * OnHttpTaskEvent turns that handler's what-100 messages into Start, Progress, Complete or Error.
 * getCache tries memory first, then the database, and a database hit is copied back into memory.
 * saveToCache writes both tiers. Error schedules delayed retries that re-enter getData through the
 * same handler.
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
import com.norvavel.ule.api.service.ShoppingReceivePrizeCouponService;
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

public class AsyncShoppingReceivePrizeCouponService extends
		ShoppingReceivePrizeCouponService
 {
 
 private static final String TAG = "AsyncShoppingReceivePrizeCouponService";

 
	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that constructs
	 * the service, and both task events and timer-driven retries run there. what 2046 is the retry
	 * signal posted by Error; what 100 carries HTTP task events.
	 */
	Handler _hd =new Handler()
	{
		 public void handleMessage( Message msg ) { 
			 super.handleMessage(msg); 
			 if( msg.what== 2046 ) 
			 { 
				 try { 
					 getData(); 
			 } 
			 catch (Exception e) { 
				 UleLog.excaption(e);
			 } 
			 } 
			 else if( msg.what== 100 )
			 { 
				 OnHttpTaskEvent(msg); 
			 } }
	};
	

	public AsyncShoppingReceivePrizeCouponService( String key, AppInfo app,
			UserInfo user,
			DeviceInfo device,String cid,String size,String filter,String otherFilter , String from)
	{
		super( key, app, user, device,cid,size,filter,otherFilter,from); 
	}

	/**
	 * arg1 selects the callback: 2 start, 3 progress, 5 complete, 4 error. Any other value is
	 * dropped silently, and msg.obj must be an httptaskresult or the cast throws.
	 */
	final void OnHttpTaskEvent(Message msg)
	{
		httptaskresult result = (httptaskresult )msg.obj;
		switch( msg.arg1 )
		{
		case 2: 
			this.Start(result);
			break;
		case 3: 
			this.Progress(result);
			break;
		case 5: 
			this.Complete(result);
			break;
		case 4: 
			this.Error(result);
			break;
		}
	}
 
	private boolean getFromDb( String key ) {
		
		boolean flag = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get( key );
		
		if( obj != null ) {
			
			httptaskresult result = new httptaskresult( this.config, obj.data );
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			
			// The stored long expiry is turned into a string, the same form getCache passes to
			// isExpired, so 12345 is checked as "12345".
			if( isExpired( String.valueOf( obj.expired) ) ) {
				
				DataDbCacheProvider.remove( key );
			} else {
				
				UleLog.info(TAG, "GET data from database cache");
				Complete( result );
				super.saveToCache(obj.expired, result);
				flag = true;
			}
		}
		
		return flag;
	}

	private void saveToDb( long expired, httptaskresult result ) {
		
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = ( String )result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		
		if( myExpired ) {
		
			DataDbCacheProvider.update( obj );
		} else {
		
			DataDbCacheProvider.put(obj);
		}	
	}	

	public void Error( httptaskresult result )
	{
		// Each failure consumes one of _count while _retryAble is set. For example, _count 2 gives
		// two delayed retries, and the third failure reaches the else branch. Every retry gets its
		// own Timer, which fires once after _delay milliseconds and posts 2046 to _hd.
		if( this._retryAble && ( _count> 0 ) )
		{
			this._count--; 
			Timer timer = new Timer(); 
			timer.schedule( 
					new TimerTask() { 
						public void run() { 
							try { 
								Message m = _hd.obtainMessage(2046); 
								_hd.sendMessage(m); 
							} catch (Exception e)
							{ 
								UleLog.excaption(e);
							} 
						} 
					}
					, _delay);
		}else
		{
			if( this.serviceLinstener != null )
			{
				if( !myExpired )   this.serviceLinstener.Failure(result); }
		}   }

	
	public Handler GetHttpTaskHandler()	{
		return _hd;
	}

	@Override
	protected void execute(Configitem con) {
		try {
			final runablehttptask4ule task = new runablehttptask4ule( this.getExcecutor() ,  this.GetHttpTaskHandler(), con );
			task.start(); 
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	protected boolean getCache( String key ) {
		
		try { 
		
			// The memory entry maps an expiry string to the result, and only its first key is
			// read. A null map or null result falls through to the database. An empty map throws
			// on next(), and the catch also ends in a database lookup.
			HashMap<String,httptaskresult> map = DataMemoryCacheProvider.get(key);
			if( map != null  ) {
				
				String tempKey = map.keySet().iterator().next();
				// 只获取第一个元素
				httptaskresult result = map.get( tempKey );
				
				if( result != null ) {
				
					if( isExpired( tempKey ) ) {
					
						DataMemoryCacheProvider.remove(key);
						return getFromDb( key );
					} else {
						
						UleLog.info(TAG, "GET data from memory cache");
						this.Complete( result );
						return true;
					}
				}
			}
		} catch( Exception e ) {
			
			UleLog.excaption(e);
		}
		
		return getFromDb( key );
	}
	
	@Override
	protected void saveToCache( long expired, httptaskresult result ) {
		
		super.saveToCache( expired, result );
		saveToDb( expired, result );
	}
	
	@Override
	protected void setCacheByProperties() {

		Properties p = new Properties();
		InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(is!=null)p.load(is);
		} catch( IOException e ){

			UleLog.excaption(e);
		}

		// The key is this class's full name. If the file or the key is missing, "0#-1#0" is used.
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");
	} 
 }
