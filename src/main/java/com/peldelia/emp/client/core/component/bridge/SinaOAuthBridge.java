/*
 * Handles Weibo login for the page. The constructor installs the SDK with the app key read through
 * ShareUtil.getMetaInfo, the fixed redirect URL and scope, and stores an SsoHandler on the
 * activity for oauth() to use. On success the listener fetches the user profile from
 * users/show.json on a background thread. It then, on the UI thread, renames selected fields into
 * a JSON object for the onSinaLoginResponseSuccess event, while cancel and failure raise
 * onSinaLoginResponsefailure.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.HttpManager;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博登录功能
 */
public class SinaOAuthBridge extends BaseBridge{

	public static final String SinaWEIBO_APPKEY = "sinaWeiboAppKey"; 
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	public SinaOAuthBridge(BaseActivity context) {
		super(context);
		// substring(4) drops the first four characters of the meta value, so that value must be at
		// least four characters long or this throws StringIndexOutOfBoundsException.
		WbSdk.install(context, new AuthInfo(context,ShareUtil.getMetaInfo(context, SinaWEIBO_APPKEY).substring(4),REDIRECT_URL,SCOPE));
		// oauth() reads this handler back through getContext(), so the bridge must be constructed
		// before oauth() is called.
		context.mSsoHandler = new SsoHandler(context);
	}
	/**
	 * 判断是否安装新浪微博
	 * @return
	 */
	public String isSinaWeiboAvilible(){
		if(WbSdk.isWbInstall(getContext())){
			return ResultUtil.getSuccessResult().toString();
		}else{
			return ResultUtil.getFailureResult("没有安装微博").toString();
		}
	}
	
	/**
	 * 新浪微博登录授权
	 */
	public void oauth(){
		getContext().mSsoHandler.authorize(new SelfWbAuthListener());
	}
	
	
	/**
	 * 新浪微博登录授权回调
	 *
	 */
	private class SelfWbAuthListener implements WbAuthListener {

		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			// The app key is trimmed the same way as in the constructor, dropping its first four
			// characters.
			final WeiboParameters params = new WeiboParameters(ShareUtil.getMetaInfo(context, SinaWEIBO_APPKEY).substring(4));
			params.put("uid", token.getUid());
			params.put("access_token", token.getToken());
			final String url = "https://api.weibo.com/2/users/show.json";
			// the user is fetched off the main thread; the page is answered on it
			new Thread() {
				public void run() {
					// HttpManager.openUrl blocks, so it runs on this worker thread; only the
					// callback to the page is posted back to the UI thread.
					final String result = HttpManager.openUrl(getContext(), url, "GET", params);
					getContext().runOnUiThread(new Runnable() {
						public void run() {
							if(result!=null){
								try {
									// org.json's get throws JSONException when a field is missing;
									// in that case the trace is printed and the page gets no event
									// at all.
									JSONObject jsonObj = new JSONObject(result);
									com.alibaba.fastjson.JSONObject loginResult = new com.alibaba.fastjson.JSONObject();
									// Weibo field names become the keys the page expects:
									// location→city, profile_image_url→headimgurl,
									// screen_name→nickname, gender→sex, idstr→unionid.
									loginResult.put("city", jsonObj.get("location"));
									loginResult.put("headimgurl", jsonObj.get("profile_image_url"));
									loginResult.put("nickname", jsonObj.get("screen_name"));
									loginResult.put("province", jsonObj.get("province"));
									loginResult.put("sex", jsonObj.get("gender"));
									loginResult.put("unionid", jsonObj.get("idstr"));
									EventManager.callBack(context, "onSinaLoginResponseSuccess", loginResult);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								EventManager.callBack(context, "onSinaLoginResponsefailure","登录失败","");
							}
						}
					});
				}
			}.start();
		}

		@Override
		public void cancel() {
			EventManager.callBack(context, "onSinaLoginResponsefailure","取消授权","");
		}

		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			EventManager.callBack(context, "onSinaLoginResponsefailure","登录失败","");
			
		}
	}
}
