/*
 * Runs the inherited shopping request asynchronously on Android and caches its replies in memory
 * and in a database. execute hands _hd to the HTTP task, and what-100 messages go through
 * OnHttpTaskEvent to Start, Progress, Complete or Error. Error either schedules a 2046 message
 * that calls getData again or reports Failure. getCache replays a stored reply through Complete,
 * and saveToCache stores new replies at both levels, using settings read from uleapi.properties by
 * class name.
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
import com.norvavel.ule.api.service.ShoppingCodeForFindPayPwdService;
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
 * 检测支付密码修改的验证码是否存在.
 * <b>扩展：</b>
 * 此接口是集成的 shopping接口，所以当要缓存此接口时，需要通过此接口实现类的完整名{@code AsyncShoppingCodeForFindPayPwdService.class.getName()}
 * 作为键，可通过资源文件的缓存配置项{@code uleapi.properties}进行
 */
public class AsyncShoppingCodeForFindPayPwdService extends ShoppingCodeForFindPayPwdService {
	private static final String	TAG 	= "AsyncShoppingCodeForFindPayPwdService";	
	/**
	 * Uses the Looper of the constructing thread, so retries and task events are handled on that
	 * thread.
	 */
	Handler	 _hd	= new Handler() 	{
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

	public AsyncShoppingCodeForFindPayPwdService(String cquid,AppInfo appInfo,UserInfo userInfo,DeviceInfo deviceInfo,String cquid0,String cquid1,String cquid2,String cquid3,String cquid4) {
		super(cquid,appInfo,userInfo,deviceInfo,cquid0,cquid1,cquid2,cquid3,cquid4);		
	}

	/**
	 * Unknown arg1 values are dropped; 2, 3, 4 and 5 map to Start, Progress, Error and Complete.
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
		// Needs _retryAble and a positive _count; each retry lowers _count by one, so a _count of
		// 3 allows three retries before Failure.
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
			// A new Timer fires once after _delay milliseconds and only posts to _hd, which keeps
			// getData off the timer thread.
			t.schedule(tk, _delay);
		}
		else {				
			if(this.serviceLinstener != null) {	
				if(!myExpired) {
					// Failure is suppressed while myExpired is set.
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
			// If the task cannot be built, the error is only logged.
			new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),item).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}		
	}
	
		
	/**
	 * Serves an unexpired database row as if it had just arrived, then copies it into memory with
	 * super.saveToCache so the row is not rewritten; expired rows are deleted.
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
				// The key of the memory entry is the expiry string, and only the first key is
				// read.
				String expired = rs.keySet().iterator().next();
				httptaskresult rslt = rs.get(expired);
				if(rslt != null) {
					boolean exp = this.isExpired(expired);
					if(exp) {
						// Returns the database result directly once the memory copy has expired.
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
		// Also covers a null entry or an exception, both of which fall through to the database.
		if(!result) {
			result = this.getFromDb(key);
		}
		return result;
	}

	private void saveToDb(long expired,httptaskresult rslt) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Response must be a String for this cast to succeed.
		obj.data = (String)rslt.Response;
		obj.key = this.key;
		obj.expired = expired;
		obj.ret_code = rslt.responseCode;
		obj.msg = rslt.Message;
		obj.length = rslt.contentLength;
		obj.type = rslt.contentType;
		obj.encode = rslt.contentEncode;
		// With myExpired set, the row is updated in place; otherwise it is inserted.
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
		// A missing file or entry leaves the default "0#-1#0".
		this.cache = p.getProperty(key, "0#-1#0");
	}
	
}
