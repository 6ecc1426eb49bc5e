/*
 * Runs the shopping service's account check by mobile number asynchronously on Android, with a
 * memory cache backed by a database cache. execute starts the HTTP task with _hd, and messages
 * with what 100 are routed by OnHttpTaskEvent to Start, Progress, Complete or Error. Error retries
 * through message 2046 while _count lasts and otherwise reports Failure. getCache tries memory,
 * then the database, and saveToCache writes to both.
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
import com.norvavel.ule.api.service.ShoppingCheckUserLoginByMobileService;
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

/**
 * 校验用户帐号，通过{@code mobile}字段.
 * <b>扩展：</b>
 * 此接口是集成的 shopping接口，所以当要缓存此接口时，需要通过此接口实现类的完整名{@code AsyncShoppingCheckUserLoginByMobile.class.getName()}
 * 作为键，可通过资源文件的缓存配置项{@code uleapi.properties}进行
 */
public class AsyncShoppingCheckUserLoginByMobile extends ShoppingCheckUserLoginByMobileService {
	private static final String TAG = "AsyncShoppingCheckUserLoginByMobile";
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this object; getData and the callbacks it dispatches run on that thread.
	 */
	Handler _hd =	new Handler() 	{
		@Override
		public void handleMessage(Message msg)	{					
			super.handleMessage(msg);						
			if(msg.what == 2046)	{
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			}
			else if(msg.what == 100)	{						
				OnHttpTaskEvent(msg);		
			}
		}
	};
	

	public AsyncShoppingCheckUserLoginByMobile(String mobile,AppInfo appInfo,UserInfo userInfo,DeviceInfo deviceInfo,String mid0,String mid1,String mid2,String mid3,String mid4,String mid5) {
		super(mobile,appInfo,userInfo,deviceInfo,mid0,mid1,mid2,mid3,mid4,mid5);
	}

	/**
	 * arg1 selects the callback: 2 is Start, 3 is Progress, 4 is Error and 5 is Complete; any
	 * other value is ignored.
	 */
	final void OnHttpTaskEvent(Message msg)	{		
		httptaskresult rsult = (httptaskresult)msg.obj;		
		switch (msg.arg1) {
		case 2: Start(rsult); break;
		case 5: Complete(rsult); break;
		case 3: Progress(rsult); break;
		case 4: Error(rsult); break;	
		default: break;
		}
	}

	@Override
	public void Error(httptaskresult result) {
		// Each retry uses up one of _count: with _count at 2, the first two errors are retried and
		// the third goes to the listener.
		if(this._retryAble&&this._count>0) {
			_count--;
			Timer t = new Timer();
			TimerTask tk = new TimerTask() {
				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
						
					} catch (Exception e) {
						UleLog.excaption(e);
					}
					
				}
			};			
			// The timer thread only posts 2046, so getData runs again on _hd's thread after _delay
			// milliseconds.
			t.schedule(tk, _delay);
		}
		else {				
			if(this.serviceLinstener != null) {	
				if(!myExpired) {
					this.serviceLinstener.Failure(result);	
				}				
			}				
		}
	}
	
	public Handler GetHttpTaskHandler() {
		return this._hd;		
	}

	@Override
	protected void execute(Configitem item) {
		try {
			// Passes _hd so the task can report back through this object's handler; a failure to
			// create the task is only logged.
			new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),item).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}		
	}	
	
	
	/**
	 * Returns true only when a row exists and has not expired; an expired row is deleted and false
	 * is returned.
	 */
	private boolean getFromDb(String key) {
		boolean result = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(key);
		if(obj != null) {			
			httptaskresult rslt = new httptaskresult(config, obj.data);
			rslt.contentEncode = obj.encode;
			rslt.contentLength = obj.length;
			rslt.contentType = obj.type;
			rslt.responseCode = obj.ret_code;
			rslt.Message = obj.msg;
			boolean expired = this.isExpired(String.valueOf(obj.expired));
			if(expired) {
				DataDbCacheProvider.remove(key);
			}
			else {
				UleLog.info(TAG, "GET data from database cache");
				this.Complete(rslt);				
				// Calls super, not this, so the hit refills memory without rewriting the same row
				// to the database.
				super.saveToCache(obj.expired, rslt);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean getCache(String key) {
		boolean result = false;
		try {
			HashMap<String, httptaskresult> rs = DataMemoryCacheProvider.get(key);
			if(rs != null) {
				// The map is read by its first key only, and that key holds the expiry string.
				String expired = rs.keySet().iterator().next();
				httptaskresult rslt = rs.get(expired);
				if(rslt != null) {
					boolean exp = this.isExpired(expired);
					if(exp) {
						DataMemoryCacheProvider.remove(key);
						return this.getFromDb(key);
					}
					else {
						UleLog.info(TAG, "GET data from memory cache");
						this.Complete(rslt);
						result = true;
					}
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	
		// Reached after an exception, a null entry or a plain miss, so each of these falls back to
		// the database.
		if(!result) {
			result = this.getFromDb(key);
		}
		return result;
	}
	
	/**
	 * Response is cast to String. With myExpired set, the existing row is updated; otherwise a new
	 * one is put.
	 */
	private void saveToDb(long expired,httptaskresult rslt) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)rslt.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = rslt.responseCode;
		obj.msg = rslt.Message;
		obj.length = rslt.contentLength;
		obj.type = rslt.contentType;
		obj.encode = rslt.contentEncode;
		if(myExpired) {
			DataDbCacheProvider.update(obj);
		}
		else {
			DataDbCacheProvider.put(obj);
		}
		
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		this.saveToDb(expired, result);
	}

	@Override
	protected void setCacheByProperties() {
		Properties p		= new Properties();
		InputStream input	= null;
		String key			= this.getClass().getName();
		input 				= this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(input!=null)p.load(input);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		// Falls back to "0#-1#0" when the resource or this class's entry is missing, including
		// after a load failure that was logged.
		this.cache = p.getProperty(key, "0#-1#0");
	}
	
}
