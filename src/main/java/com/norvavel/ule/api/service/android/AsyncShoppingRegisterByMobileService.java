/*
 * Wraps the mobile-registration base service so that its request runs through an Android HTTP task
 * whose events come back on _hd. Lookups go from the memory cache to the database cache, and only
 * a miss in both returns false from getCache. Results saved through saveToCache land in both
 * tiers. Failed requests are retried by timer until _count runs out, and then the listener's
 * Failure is called unless myExpired is set.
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
import com.norvavel.ule.api.service.ShoppingRegisterByMobileService;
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

public class AsyncShoppingRegisterByMobileService extends
		ShoppingRegisterByMobileService
 {
 private static final String TAG = "AsyncShoppingRegisterByMobileService";

 
	Handler _hd =new Handler()
	{
		 public void handleMessage( Message msg ) { 
			 super.handleMessage(msg); 
			 if( msg.what== 2046 ) 
			 { 
				 try { 
					 // A retry that throws is only logged; the listener hears nothing about it.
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
	

	public AsyncShoppingRegisterByMobileService( String key, AppInfo app,
			UserInfo user,
			DeviceInfo device,String mid,String validId,String from , ShoppingRegisterByMobileService.MobileRegisterInfo info)
	{
		super( key, app, user, device,mid,validId, from,info); 
	}

	final void OnHttpTaskEvent(Message msg)
	{
		httptaskresult result = (httptaskresult )msg.obj;
		// The arg1 codes 2, 3, 5 and 4 map to Start, Progress, Complete and Error; any other code
		// is ignored.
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
 
	/**
	 * Returns true only for a row that exists and is not expired. An expired row is deleted and
	 * counts as a miss, the same as no row.
	 */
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
			
			if( isExpired( String.valueOf( obj.expired) ) ) {
				
				DataDbCacheProvider.remove( key );
			} else {
				
				UleLog.info(TAG, "GET data from database cache");
				Complete( result );
				// Uses the base saveToCache rather than the override, so the row is copied into
				// memory without being written back to the database.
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
		
		// myExpired chooses update over put for the row.
		if( myExpired ) {
		
			DataDbCacheProvider.update( obj );
		} else {
		
			DataDbCacheProvider.put(obj);
		}	
	}	

	public void Error( httptaskresult result )
	{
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
				// While myExpired is set, the final failure is not passed to the listener.
				if( !myExpired )   this.serviceLinstener.Failure(result); }
		}   }

	
	public Handler GetHttpTaskHandler()	{
		return _hd;
	}

	@Override
	protected void execute(Configitem con) {
		try {
			// The task is handed _hd, whose what-100 messages OnHttpTaskEvent dispatches. If
			// constructing the task throws httptaskException, the error is only logged and no
			// listener callback follows.
			final runablehttptask4ule task = new runablehttptask4ule( this.getExcecutor() ,  this.GetHttpTaskHandler(), con );
			task.start(); 
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	protected boolean getCache( String key ) {
		
		try { 
		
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
		
		// Memory is written before the database, and both get the same expiry and result.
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

		// Settings are looked up by fully qualified class name. A missing resource or a missing
		// key leaves the default "0#-1#0" in cache.
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");
	} 
 }
