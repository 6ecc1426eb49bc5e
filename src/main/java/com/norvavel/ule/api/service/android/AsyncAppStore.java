/*
 * Adapts the base AppStore to Android by running each request as a runablehttptask4ule that
 * reports through a Handler bound to the Looper of the thread constructing this object. A
 * network-state callback re-runs getData when connectivity returns, and realse detaches that
 * callback after the base release. Task messages reach OnHttpTaskEvent, whose body is empty here.
 */
package com.norvavel.ule.api.service.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.service.AppStore;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.post.sdk.net.ConnectionChangeReceiver;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class AsyncAppStore extends com.norvavel.ule.api.service.AppStore{
    public AsyncAppStore(Context content,String clientid,String secret,AppInfo appInfo,UserInfo userInfo,DeviceInfo devInfo,String imei,String mac,String appId)
    {
    	super(clientid, secret, appInfo, userInfo, devInfo, imei, mac, appId);
    }
    
    /**
     * When connectivity becomes available the request is issued again through getData; exceptions
     * are logged so none propagates into ConnectionChangeReceiver's callback. realse removes this
     * same instance.
     */
    ConnectionChangeReceiver.INetStateChangeHandler netStateHandler = new ConnectionChangeReceiver.INetStateChangeHandler(){
		@Override
		public void OnStateChanged(boolean available) {
			if(available){
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			}
		}
    	
    };
    final void OnHttpTaskEvent(Message msg){
    	
    }
    public Handler GetHttpTaskHandler(){
    	return taskHandler;
    }

    /**
     * Created at field initialization, so it binds to the constructing thread's Looper; messages
     * the http task posts are handled on that thread and passed to OnHttpTaskEvent.
     */
    private Handler taskHandler = new Handler() {
        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
           super.handleMessage(inputMessage);
           OnHttpTaskEvent(inputMessage);

        }
    };
    
	@Override
	protected void execute(Configitem config) {
		try {
			// Each call starts a fresh task carrying this handler; a httptaskException is only
			// logged, so that request then produces no events.
			new runablehttptask4ule(
					this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
		
	}
	@Override
	public void realse(){
		super.realse();
		// Detaches the network callback after the base release, so a later connectivity change no
		// longer calls getData on this store.
		ConnectionChangeReceiver.ConnectionChangeReceiverFactory.removeOnStateChangeHandler(this.netStateHandler);
	}
}
