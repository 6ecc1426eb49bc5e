/*
 * Sends the shopping service's payment request asynchronously on Android, with memory and database
 * caching. Its cache string and key parameters come from the CacheConfig registered in
 * UleApiForAndroidConfig under this class's full name, with "0#-1#0" as the fallback. execute
 * starts the HTTP task with _hd, whose what-100 messages OnHttpTaskEvent routes to Start,
 * Progress, Complete or Error, and Error retries through message 2046 until _count runs out.
 * getCache reads memory and then the database, and saveToCache writes to both, tagging rows with
 * the class name.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.android.CacheConfig;
import com.norvavel.ule.api.android.UleApiForAndroidConfig;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingCodPayService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 货到付款.
 * <b>扩展：</b>
 * 此接口是集成的 shopping接口，所以当要缓存此接口时，需要通过此接口实现类的完整名{@code AsyncShoppingCodPayService.class.getName()}
 * 作为键，可通过{@code com/norvavel/ule/api/android/CacheConfig}进行配置
 */
public class AsyncShoppingCodPayService extends ShoppingCodPayService {
	private static final String TAG = "AsyncShoppingCodPayService";
	/**
	 * Bound to the Looper of the thread that constructs this object; getData failures are logged
	 * along with their message.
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
					UleLog.error("AsyncShoppingCodPayService_hd_handleMessage", e.getMessage());
				}
			}
			else if(msg.what == 100)	{						
				OnHttpTaskEvent(msg);		
			}
		}
	};
	/**
	 * Java runs this initializer after super(...) returns, so it is still null during the
	 * superclass constructor; a class with no registered entry keeps it null.
	 */
	CacheConfig cacheConfig						= UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
	
	public AsyncShoppingCodPayService(String order_id,AppInfo appInfo,UserInfo userInfo,
			DeviceInfo deviceInfo,String total_fee,String trade_no,String service,String cardType,String bankId) {
		super(order_id,appInfo,userInfo,deviceInfo,total_fee,trade_no,service,cardType,bankId);
		// The cache string comes from the registered config's cfg, or is "0#-1#0" when no config
		// is registered.
		if(this.cacheConfig == null) {
			this.cache                                   = "0#-1#0";
		}
		else {
			this.cache									= this.cacheConfig.cfg;
		}
		
	}

	/**
	 * obj is cast to httptaskresult, and arg1 picks the callback: 2 is Start, 3 is Progress, 4 is
	 * Error and 5 is Complete.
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
		// Each retry uses up one unit of _count: with _count at 1, the first error is retried and
		// the second is passed to the listener.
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
						UleLog.error("AsyncShoppingCodPayService_Error", e.getMessage());
					}
					
				}
			};			
			// Only a message is posted from the timer thread, so the retry itself runs on _hd's
			// thread after _delay milliseconds.
			t.schedule(tk, _delay);
		}
		else {				
			if(this.serviceLinstener != null) {	
				// While myExpired is set, a final failure reaches no listener.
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
			new runablehttptask4ule(getExcecutor(),GetHttpTaskHandler(),item).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
			UleLog.error("AsyncShoppingCodPayService_execute", e.getMessage());
		}		
	}
	
	/**
	 * Returns true only for a stored row that has not expired; an expired row is removed. A hit is
	 * replayed through Complete and pushed into memory via super.saveToCache, which skips the
	 * database write.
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
				// Only the first key is used, and it is the expiry string passed to isExpired.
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
		// Misses, null entries and caught exceptions all land here and try the database.
		if(!result) {
			result = this.getFromDb(key);
		}
		return result;
	}
	
	@Override
	protected void getCacheConfig() {
		// Builds the key from the listed params that match public fields, including inherited
		// ones, in the order of cacheConfig.params; params with no matching field are skipped. For
		// params [order_id, total_fee], if both are public fields holding A1 and 9.9, the key is
		// config.URL + "&order_id#A1$total_fee#9.9$".
		if(cacheConfig != null) {
			Field[] properties = this.getClass().getFields();
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<cacheConfig.params.size();i++) {
				String param = cacheConfig.params.get(i);
				for(int j=0;j<properties.length;j++) {
					if(param.equals(properties[j].getName())) {
						try {
							sb.append(properties[j].getName())
								.append("#")
								.append(properties[j].get(this))
								.append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
							UleLog.error("AsyncShoppingCodPayService_getCacheConfig", e.getMessage());
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
							UleLog.error("AsyncShoppingCodPayService_getCacheConfig", e.getMessage());
						}
						// Stops at the first field with that name.
						break;
					}
				}
			}
			this.key = (new StringBuilder(String.valueOf(config.URL))).append("&").append(sb.toString()).toString();
		}
		else {
			// Without a registered config, the superclass builds the key.
			super.getCacheConfig();
		}
	}

	private void saveToDb(long expired,httptaskresult rslt) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// Tags the row with this class's full name; the response data is cast to String.
		obj.name = this.getClass().getName();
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
			UleLog.error("AsyncShoppingCodPayService_setCacheByProperties", e.getMessage());
		}
		// Falls back to "0#-1#0" when the resource or the class-name entry is missing.
		this.cache = p.getProperty(key, "0#-1#0");
	}
	
}
