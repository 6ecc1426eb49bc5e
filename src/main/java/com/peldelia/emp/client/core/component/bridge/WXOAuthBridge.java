/*
 * Runs WeChat login for the page in two modes. Both oauth() and oauthNew() send a SendAuth
 * request, and the reply arrives as an "onWebchatResponse" broadcast carrying retCode and code.
 * oauthNew() hands the code straight to the page, while oauth() continues through a Handler chain.
 * GET_CODE_OK triggers getToken(), which exchanges the code for access_token and openid;
 * GET_TOKEN_OK then triggers getUserInfo(), whose user JSON is delivered as
 * onWebPayResponseSuccess. The fields code, token, openid and isNewOauth carry state between these
 * steps, and the receiver is unregistered after each callback to the page.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.WXToken;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信登录功能
 */
public class WXOAuthBridge  extends BaseBridge {
	IWXAPI api;
	private BaseActivity context;
	public static final String WXAPI_KEY = "webchat_key"; 
	
	public WXOAuthBridge(BaseActivity context) {
		super(context);
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		// The app is registered with the same id used to create the handle, before any request is
		// sent.
		api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));
		registReceiveWebchatResponse();
	}
	private void registReceiveWebchatResponse() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("onWebchatResponse");
		receiver = new WXPayBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	WXPayBroadcast receiver;
	private String code = "";
	private String token = "";
	private String openid = "";
	private WXToken wxToken = null;
	/**
	 * oauth() and oauthNew() set this flag just before sending. onReceive reads it to choose
	 * between a direct callback and the token chain.
	 */
	private Boolean isNewOauth = false;
	private class WXPayBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int retCode = intent.getIntExtra("retCode",0);
			// The code is kept in a field because getToken() reads it later from the handler, not
			// from the intent.
			code = intent.getStringExtra("code");
			// A missing retCode reads as 0 and is treated as success. Any nonzero value is
			// reported with the cancel message.
			if(retCode==0){
				if(isNewOauth){
					EventManager.callBack(WXOAuthBridge.this.context, "onWXOauthNewResponseSuccess",code,"");
					WXOAuthBridge.this.context.unregisterReceiver(receiver);
				}else{
					// Hands off to the handler so that getToken() is started from handleMessage
					// rather than inside onReceive.
					handler.sendEmptyMessage(GET_CODE_OK);
				}
			}else{
				EventManager.callBack(WXOAuthBridge.this.context, "onWebPayResponsefailure","用户取消授权","");
				WXOAuthBridge.this.context.unregisterReceiver(receiver);
			}
			
		}

		
	}
	
	public void oauth(){
		isNewOauth = false;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "yundabmapp_login_wx";
		api.sendReq(req);
	}
	
	public void oauthNew(){
		isNewOauth = true;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "yundabmapp_login_wx";
		api.sendReq(req);
	}
	
	/**
	 * 判断是否安装微信
	 * @return
	 */
	public String isWeixinAvilible(){
		// Scans the installed packages and returns success on the first one named com.tencent.mm.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return ResultUtil.getSuccessResult().toString();
				}
			}
		}
		return ResultUtil.getFailureResult("没有安装微信").toString();
	}
	
	/**
	 * Message codes for the handler: only GET_CODE_OK and GET_TOKEN_OK advance the chain, and
	 * every other value is handled as a login failure.
	 */
	private static final int GET_CODE_FAIL = -1;
	private static final int GET_CODE_OK = 1;
	private static final int GET_TOKEN_FAIL = -2;
	private static final int GET_TOKEN_OK = 2;
	private static final int GET_USER_FAIL = -3;
	private static final int GET_USER_OK = 3;
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the bridge. The HTTP callbacks post here to start the next step.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_CODE_OK) {
				getToken();
			} else if (msg.what == GET_TOKEN_OK) {
				getUserInfo();
			} else {
				EventManager.callBack(context, "onWebPayResponsefailure", "登录失败", "");
				context.unregisterReceiver(receiver);
			}
		}
		
	};
	
	private void getToken(){
		HttpUtils utils = new HttpUtils();
		// configTimeout takes milliseconds, so each request times out after 10 seconds.
		utils.configTimeout(10000);
		// The secret comes from the client config and the app id from the same meta key as the API
		// handle. code is the value the receiver captured.
		String AppSecret = ConfigManager.getClientConfig().getWXSecret();
		String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
				ShareUtil.getMetaInfo(context, WXAPI_KEY),AppSecret,code);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(GET_TOKEN_FAIL);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				wxToken = new WXToken();
				// 解析json对象
				Gson gson = new Gson();
				try {
					// Gson returns null for an empty body. That case and a response that sets
					// errcode both lead to GET_TOKEN_FAIL.
					wxToken = gson.fromJson(arg0.result, WXToken.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				// 判断对象是否为空，对象内的errcode是否为空
				if (wxToken == null || wxToken.getErrcode() != null) {
					// 没有token
					handler.sendEmptyMessage(GET_TOKEN_FAIL);
				} else {
					// 获得token信息
					token = wxToken.getAccess_token();
					// token and openid are stored in fields because getUserInfo() builds its URL
					// from them after the handler round trip.
					openid = wxToken.getOpenid();
					handler.sendEmptyMessage(GET_TOKEN_OK);
				}
			}
		});
	}
	
	private void getUserInfo(){
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(10000);
		String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",token,openid);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(GET_USER_FAIL);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// If nickname is absent the method returns early, with no callback to the page and
				// no unregistering.
				JSONObject json = JSONObject.parseObject(arg0.result);
				String nickName = json.getString("nickname");
				if(nickName==null){
					return;
				}
                // The loop keeps printable ASCII (codes 34 to 126) and CJK ideographs U+4E00 to
                // U+9FA5 in realNickName. For example, "a b!中" becomes "ab中", since the space (32)
                // and '!' (33) fall outside the range.
                int len = nickName.length();
                StringBuffer realNickName = new StringBuffer();
                for (int i=0;i<len;i++)
                {
                char temp = nickName.charAt(i);
                int codePoint = nickName.codePointAt(i);
                if (codePoint>33 && codePoint<127)
                realNickName.append(temp);
                else if (codePoint>=0x4E00 && codePoint<=0x9FA5)
                realNickName.append(temp);
                }
				// The parsed user JSON is passed to the page as is.
				EventManager.callBack(context, "onWebPayResponseSuccess",json);
				context.unregisterReceiver(receiver);
			}
		});

	} 
	
	private JSONObject result = JSONObject.parseObject("{}");
}
