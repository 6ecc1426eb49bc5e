/*
 * Routes messages for one orders service on the Looper it was created on: what 2046 calls getData
 * again and logs any exception, what 100 passes the HTTP task event to OnHttpTaskEvent, and other
 * codes are ignored.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class AsyncShoppingListOrdersServiceHandler extends Handler{
	final AsyncShoppingListOrdersService owner;
	
	AsyncShoppingListOrdersServiceHandler(AsyncShoppingListOrdersService owner){
		super();
		this.owner = owner;
	}	
		
	    @Override  
	    public void handleMessage(Message msg) {  	
	    	
	        super.handleMessage(msg);  
	        if(msg.what == 2046){
	        	//err retry
				try {
					owner.getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}	        	
	        }else if(msg.what == 100){
				//from runnbale http task.
				owner.OnHttpTaskEvent(msg);
			}
        
	    }
}
