/*
 * Starts a WeChat payment from a JSON payload and reports the outcome to the page. pay() copies
 * the payload fields into a PayReq, makes sure a receiver for "onWXPayResponse" is registered, and
 * sends the request. The receiver raises onWebPayResponseSuccess when retCode is 0 and
 * onWebPayResponsefailure otherwise. It then unregisters and clears itself, so the next pay()
 * registers a fresh receiver.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayBridge extends BaseBridge {
	IWXAPI api;
	private BaseActivity context;
	public static final String WXAPI_KEY = "webchat_key"; 
	public WXPayBridge(BaseActivity context) {
		super(context);
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));
		registReceiveWebchatResponse();
	}
	private void registReceiveWebchatResponse() {
		IntentFilter filter = new IntentFilter();
		// This bridge listens on its own action, separate from the "onWebchatResponse" used by the
		// share and login bridges.
		filter.addAction("onWXPayResponse");
		receiver = new WXPayBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	private WXPayBroadcast receiver;
	private class WXPayBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default here is -1, so a broadcast without retCode counts as a failure.
			int retCode = intent.getIntExtra("retCode",-1);
			String retMsg = intent.getStringExtra("retMsg");
			if(retCode==0){
				EventManager.callBack(WXPayBridge.this.context, "onWebPayResponseSuccess",retCode,retMsg);
			}else{
				EventManager.callBack(WXPayBridge.this.context, "onWebPayResponsefailure",retCode,retMsg);
			}
			WXPayBridge.this.context.unregisterReceiver(receiver);
			// Clearing the field is how pay() detects that it has to register again.
			receiver = null;
		}

		
	}
	public void pay(JSONObject data){
		Log4j.debug("pay", "data:" + data.toJSONString());
		PayReq request = new PayReq();
		request.appId 	= JsonUtil.getJsonString(data,  "appId");
		request.partnerId = JsonUtil.getJsonString(data,  "partnerId");
		request.prepayId = JsonUtil.getJsonString(data,  "prepayId");	
		request.packageValue = JsonUtil.getJsonString(data,  "packageValue");	
		request.nonceStr = JsonUtil.getString(data, "nonceStr");
		request.timeStamp = JsonUtil.getString(data, "timeStamp");
		request.sign = JsonUtil.getString(data, "sign");
		// The constructor registers the first receiver; later calls re-register only after a
		// response has cleared it, so overlapping pay() calls share one receiver.
		if (receiver == null) {
			registReceiveWebchatResponse();
		}
		api.sendReq(request);
	}
	
}
