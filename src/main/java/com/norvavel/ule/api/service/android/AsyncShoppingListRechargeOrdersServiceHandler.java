/*
 * Delivers messages to one recharge orders service on the Looper it was created on: code 2046
 * re-runs getData and logs any exception, code 100 forwards the HTTP task event to
 * OnHttpTaskEvent, and other codes do nothing.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class AsyncShoppingListRechargeOrdersServiceHandler extends Handler{
	final AsyncShoppingListRechargeOrdersService owner;
	
	AsyncShoppingListRechargeOrdersServiceHandler(AsyncShoppingListRechargeOrdersService owner){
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
