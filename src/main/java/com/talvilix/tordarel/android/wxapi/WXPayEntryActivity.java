/*
 * Receives payment responses from the open SDK and rebroadcasts the raw errCode and errStr as
 * "onWXPayResponse". For pay responses it also maps the result to the platform's respCode JSON,
 * which is sent both as a "zxPayResultBack" broadcast and through the static bridge callback. Each
 * intent goes first to RMWXPayAPI.setPayBack and then to the handler of the shared WXPayAPI
 * instance. When that instance does not exist, a fresh API built from the "webchat_key" meta value
 * handles the intent and the activity finishes at once.
 */
package com.talvilix.tordarel.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.icbc.paysdk.WXPayAPI;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.ruimin.pupp.wechatPay.RMWXPayAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	TextView result_text;

	public static WVJBWebView.WVJBResponseCallback callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			RMWXPayAPI.getInstance().setPayBack(getIntent(),this);

			if (null != WXPayAPI.getInstance()) {
				WXPayAPI.getInstance().getWXApi().handleIntent(getIntent(), this);
			}else{
				WXAPIFactory.createWXAPI(this, ShareUtil.getMetaInfo(this, "webchat_key"), false).handleIntent(getIntent(), this);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while dispatching the intent closes the activity.
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// Unlike onCreate, a re-delivered intent is not handled when the shared WXPayAPI instance
		// is missing.
		RMWXPayAPI.getInstance().setPayBack(intent,WXPayEntryActivity.this);

		if (null != WXPayAPI.getInstance()) {
			WXPayAPI.getInstance().getWXApi().handleIntent(intent, this);
		}}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		// Only pay responses are handled; other types are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int errCode = resp.errCode;
			sendBroadcast(new Intent("onWXPayResponse").putExtra("retCode", errCode).putExtra("retMsg", resp.errStr));

			if(null != callback) {

				JSONObject result = new JSONObject();

				try {
					// errCode 0 maps to 000000, -2 to 000001 and -1 to 000002; any other value,
					// such as -5, maps to 000003.
					if (resp.errCode == 0) {
						// 支付成功
						result.put("respCode","000000");
						result.put("respMsg","支付成功");
					} else if (-2 == resp.errCode) {
						// 支付取消
						result.put("respCode","000001");
						result.put("respMsg","支付取消");
					} else if (-1 == resp.errCode) {
						// 支付失败
						result.put("respCode","000002");
						result.put("respMsg","支付失败");
					} else {
						result.put("respCode","000003");
						result.put("respMsg","未知状态");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				//发送广播,通知支付结果
				Intent onZxResultIntent = new Intent("zxPayResultBack");

				onZxResultIntent.putExtra("payResult",result.toString());

				sendBroadcast(onZxResultIntent);


				//支付回调
				callback.onResult(result.toString());

				// After the callback, the response is handed back through the shared API instance
				// before the activity closes.
				WXPayAPI.getInstance().getWXApi().sendResp(resp);

				finish();
			}

		}
	}
}
