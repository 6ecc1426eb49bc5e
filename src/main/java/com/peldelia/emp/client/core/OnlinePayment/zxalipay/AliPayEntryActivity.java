/*
 * Receives the Alipay return intent and passes it to the ICBC AliPayAPI, which reports the code
 * through onResp. onResp turns that code into the page's result JSON. The JSON is broadcast as
 * "zxPayResultBack" for NativeZXPayView's receiver and also sent through the static bridge
 * callback. The activity finishes right after handling the launch intent.
 */
package com.peldelia.emp.client.core.OnlinePayment.zxalipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 支付宝支付的完成界面
 * 
 */
public class AliPayEntryActivity extends Activity implements
		IAliPayResultHandler {
	/**
	 * Static, so it is shared by every instance; NativeZXPayView sets it for txnType "202".
	 */
	public static WVJBWebView.WVJBResponseCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AliPayAPI.getInstance() != null) {
			// handleIntent reports back through this activity's onResp.
			AliPayAPI.getInstance().handleIntent(this.getIntent(), this);
			;
			finish();
		} else {
			finish();
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(intent, this);
		}
	}

	@Override
	public void onResp(String respCode) {
		if ("9000".equals(respCode)) {
			// 支付成功
		} else if ("6001".equals(respCode)) {
			// 支付取消
		} else {
			// 支付失败
		}

		// With no callback set, nothing is broadcast and the page gets no answer.
		if (callback != null) {
			JSONObject jsonObject = new JSONObject();
			String bac_respCode = "";
			String respMsg = "";
			try {
				// "9000" maps to "000000", "6001" to "000001", and every other code to "000002".
				if ("9000".equals(respCode)) {
					// 支付成功
					bac_respCode = "000000";
					respMsg = "支付成功";
				} else if ("6001".equals(respCode)) {
					// 支付取消
					bac_respCode = "000001";
					respMsg = "支付取消";
				} else {
					// 支付失败
					bac_respCode = "000002";
					respMsg = "支付失败";
				}
				jsonObject.put("respCode", bac_respCode);
				jsonObject.put("respMsg", respMsg);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Broadcast before answering the page, so both the event system and the page get the
			// same JSON.
			Intent intent = new Intent("zxPayResultBack");
			intent.putExtra("payResult", jsonObject.toString());
			sendBroadcast(intent);

			callback.onResult(jsonObject.toString());

		}

	}
}
