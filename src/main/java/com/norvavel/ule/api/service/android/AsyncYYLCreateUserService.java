/*
 * Runs the user-creation request of YYLCreateUserService asynchronously and caches its results in
 * memory and in a database. execute hands the request to a runablehttptask4ule that reports
 * through _hd, and OnHttpTaskEvent turns each report into a lifecycle call. getCache checks
 * memory, then the database, and a database hit is copied back into memory. A failed request is
 * retried after _delay while _count lasts. After that, Failure goes to serviceLinstener unless
 * myExpired is set.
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
import com.norvavel.ule.api.service.YYLCreateUserService;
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

public class AsyncYYLCreateUserService extends YYLCreateUserService{
	
	private static final String TAG = "AsyncYYLCreateUserService";
	
	public AsyncYYLCreateUserService(String urlproperty,AppInfo appinfo, UserInfo userinfo,DeviceInfo deviceinfo,String ucuserId,String ucuserName,String ucappMark,String usermobile,String usernumber,String prodId,String appId)
	{
		super(urlproperty, appinfo,userinfo,deviceinfo,ucuserId,ucuserName,ucappMark,usermobile,usernumber,prodId,appId);		
	}
	
	/**
	 * The Handler belongs to the constructing thread's Looper. It re-runs getData on message 2046
	 * and passes message 100 to OnHttpTaskEvent.
	 */
	Handler _hd = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2046){
            	try {
            		getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
            	
            } else 
            	if (msg.what == 100){
            		OnHttpTaskEvent (msg) ;
            	}
        }
	};
	
	/**
	 * httptask事件回调处理
	 * @param msg
	 */
	final void OnHttpTaskEvent (Message msg){
		// arg1 picks the callback, and values other than 2 to 5 do nothing.
		httptaskresult result = (httptaskresult)msg.obj;
		switch(msg.arg1) {
		case 2:
			Start (result);
			break;
		case 3:
			Progress (result);
			break;
		case 4:
			Error (result);
			break;
		case 5:
			Complete (result);
			break;
		}
	}

	@Override
	protected boolean getCache(String request) {
		try {
			//从本地内存里面拿缓存
			HashMap<String, httptaskresult> cache = DataMemoryCacheProvider.get(request);
			
			if (cache != null){
				// Only the first key of the map is used, as the expiry for isExpired. An empty map
				// throws here, so the catch sends the lookup to the database.
				String tmp = cache.keySet().iterator().next();
				httptaskresult result = cache.get(tmp);
				
				if (result != null){
					//判断本地缓存内容是否已过期
					if (isExpired(tmp)){
						//过期就删除，重新拿
						DataMemoryCacheProvider.remove(request);
						
						return getFromDb(request);
					}  else {
						//返回本地缓存内容
						UleLog.info(TAG, "GET data from memory cache") ;
						Complete(result);
					}
					
					// true means the result was already delivered through Complete. A null cached
					// result falls through to the database instead.
					return true;
				} 
			} 
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		
		//从本地数据库里面拿缓存
		return getFromDb(request);
	}//getCache

	
	/**
	 * 从数据库缓存获取内容
	 * @param request
	 * @return
	 */
	private boolean getFromDb(String request){
		boolean isFound =  false;
		
		//从本地数据库里面拿缓存
		CacheDatabaseObj obj = DataDbCacheProvider.get(request) ;
		
		if (obj != null){
			
			httptaskresult result = new httptaskresult(config,obj.data);
			result.contentEncode = obj.encode ;
			result.contentLength = obj.length ;
			result.contentType = obj.type ;
			result.responseCode = obj.ret_code ;
			result.Message = obj.msg ;
			
			// The database expiry is a long, so it is converted to the string form that isExpired
			// takes.
			if (isExpired (String.valueOf(obj.expired))){
				//如果过期了，就将数据库里的缓存删除
				DataDbCacheProvider.remove(request) ;
			} else {
				UleLog.info(TAG, "GET data from database cache") ;
				Complete (result);
				isFound = true;
				
				// The superclass call copies the hit into memory without running this class's
				// database write again.
				super.saveToCache(obj.expired, result) ;
			}
		}//if
		return isFound;
	}//getFromDb
	
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		//把数据放入内存缓存
		super.saveToCache(expired, result) ;
		
		//把数据放入数据库缓存
		saveToDb(expired, result) ;
	}//saveToCache
	
	/**
	 * 把数据放入数据库缓存
	 * @param expired
	 * @param result
	 */
	private void saveToDb(long expired, httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj() ;
		
		// The cast requires Response to be a String.
		obj.data = (String)result.Response;
		obj.key = super.key ;
		obj.expired = expired ;
		obj.ret_code = result.responseCode ;
		obj.msg = result.Message ;
		obj.length = result.contentLength ;
		obj.type = result.contentType ;
		obj.encode = result.contentEncode ;
		
		// When myExpired is set, the row is written with update rather than put.
		if (myExpired){
			DataDbCacheProvider.update(obj) ;
		} else {
			DataDbCacheProvider.put(obj) ;
		}
	}//saveToDb

	@Override
	public void Error(final httptaskresult result) {
		// _count is decremented before each scheduled retry. For example, _count 3 allows three
		// retries before Failure is considered.
		if (_retryAble && _count > 0){
			_count --;
			Timer timer = new Timer();
	        timer.schedule(new TimerTask(){
	            // This runs on the Timer thread, and posting 2046 moves the getData retry onto
	            // _hd's thread.
	            public void run(){                   
                	Message msg = _hd.obtainMessage(2046) ;
                    _hd.sendMessage(msg);                                              
	            }
	         }, _delay) ; 
		} else {
			if (this.serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(result) ;
		}
	}//Error

	public Handler GetHttpTaskHandler() {
		return (_hd);
	}

	/**
	 * 执行创建用户的服务
	 */
	@Override
	protected void execute(Configitem item) {
		try {
			// If the task cannot be built, the exception is only logged, and no callback reaches
			// the listener.
			new runablehttptask4ule(getExcecutor(), this.GetHttpTaskHandler(), item).start();
		} catch (httptaskException e) {
			UleLog.excaption(e) ; 
		}
	}
	
	/**
	 * 从配置文件读取缓存设置
	 */
	@Override
	protected void setCacheByProperties(){
		Properties p = new Properties() ;
		InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(is!=null)p.load(is) ;
		} catch (IOException e) {
			UleLog.excaption(e) ;
		}
		
		// The properties entry is keyed by this class's fully qualified name, and the default
		// applies when either the resource or the entry is absent.
		cache = p.getProperty(this.getClass().getName(), "0#-1#0");		
	}//setCacheByProperties

}
