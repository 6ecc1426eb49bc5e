/*
 * Hosts a bridged WebView as a native widget and runs payments for the page loaded in it. creatUi
 * builds the view, exposes JavascriptHandler to page scripts as "Emp" and registers the "puppPay"
 * bridge handler. render appends a user agent and loads the "url" property, which setUrl also
 * records for the same-site check. Each "puppPay" call goes through pay, which registers a
 * one-shot broadcast receiver, reads txnType and dispatches to wx_Pay, ali_Pay or icbc_Pay on the
 * RMPayAPI singleton. Results reach the page through the bridge callback and the host through
 * payResultBack.
 */
package com.peldelia.emp.client.core.OnlinePayment.pupppay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;
import com.ruimin.pupp.RMPayAPI;
import com.ruimin.pupp.aliPay.AliPayResult;
import com.ruimin.pupp.model.RMPay;
import com.ruimin.pupp.model.RMPayResult;
import com.ruimin.pupp.utils.RMPayAPIListener;
import com.ruimin.puppdemo.model.ICBCPayModel;
import com.ruimin.puppdemo.model.PayForServer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.talvilix.tordarel.android.icbcPay.PayResultHandler;
import com.talvilix.tordarel.android.wxapi.WXPayEntryActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler;
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback;

public class NativeZXPayView extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private WVJBWebView mPayWb = null;
	/**
	 * URL last passed to setUrl; isTrustedPage compares the WebView's current URL with it, so
	 * Emp.execute is ignored once the page has left that site.
	 */
	private String mTrustedUrl = null;
	/**
	 * Overwritten on every puppPay call; the ali_Pay listener answers through it, so a newer call
	 * before a result arrives takes over that result.
	 */
	private WVJBResponseCallback mCallback;
	private boolean mFirst = true;
	/**
	 * Replaced by each pay call and set back to null by the receiver once it unregisters itself.
	 */
	private zxPayResultBackBroadcastReceicer receiver;

	public NativeZXPayView(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public void creatUi() {
		mPayWb = new WVJBWebView(getContext());

		// Page scripts reach the native JavascriptEngine through Emp.execute(js).
		mPayWb.addJavascriptInterface(new JavascriptHandler(), "Emp");
		// Must run after mPayWb is created, since it registers the handler on that view.
		bindViews();

		setNativeWidget(mPayWb);
	}

	private void bindViews() {
		mPayWb.registerHandler("puppPay", new WVJBHandler() {

			@Override
			public void handler(Object data, WVJBResponseCallback jsCallback) {
				// Kept for ali_Pay, whose listener fires after this handler has returned.
				mCallback = jsCallback;
				try {
					pay(data.toString(), jsCallback);
				} catch (Exception e) {
					Toast.makeText(getContext(), "转换异常!", Toast.LENGTH_SHORT)
							.show();
					jsCallback.onResult("转换异常");
				}
			}
		});
	}

	public void pay(String json, WVJBResponseCallback jsCallback)
			throws JSONException {

		Log.i("=====JSON=====", json);
		IntentFilter filter = new IntentFilter();
		filter.addAction(zxPayResultBack);
		receiver = new zxPayResultBackBroadcastReceicer();
		// Registered before any input check, so even the empty-input path leaves a receiver
		// waiting. RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
		ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Empty or null input is answered with respCode "000004" to both the host event and the
		// page, and nothing is dispatched.
		if (TextUtils.isEmpty(json)) {
			Toast.makeText(getContext(), "数据不能为空!", Toast.LENGTH_SHORT).show();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("respCode", "000004");
				jsonObject.put("respMsg", "交易数据为空");

				payResultBack(jsonObject.toString());
				jsCallback.onResult(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return;
		}

		// The default instance stays in use if Gson throws.
		PayForServer payForServer = new PayForServer();
		try {
			payForServer = new Gson().fromJson(json, PayForServer.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String payType = payForServer.getTxnType();
		// txnType "101" goes to wx_Pay, "102" to ali_Pay, "202" to icbc_Pay; any other value is
		// answered with respCode "000005".
		switch (payType) {
		case "101":

			 // The callback goes into a static field of WXPayEntryActivity; wx_Pay's own listener
			 // never calls it.
			 WXPayEntryActivity.callback = jsCallback;
			wx_Pay(json);
			break;
		case "102":
			ali_Pay(json, false);
			break;
		case "202":

			 // icbc_Pay registers no listener, so the callback is left in these two static fields.
			 PayResultHandler.callback = jsCallback;
			 AliPayEntryActivity.callback = jsCallback;
			icbc_Pay(json);
			break;
		default:
			Toast.makeText(getContext(), "txnType!", Toast.LENGTH_SHORT)
					.show();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("respCode", "000005");
				jsonObject.put("respMsg", "未知的txnType");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			payResultBack(jsonObject.toString());
			jsCallback.onResult(jsonObject.toString());
			break;
		}
	}

	/**
	 * 支付宝
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void ali_Pay(String json, Boolean isShandbox) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// get throws JSONException when reqData is missing, which the bindViews handler turns into
		// "转换异常".
		jsonObject = (JSONObject) jsonObject.get("reqData");
		RMPay rmPay = new RMPay();
		String payData = jsonObject.getString("payData");
		rmPay.setTranData(payData);

		// The sandbox flag is set on the shared singleton before each call; pay always passes
		// false.
		RMPayAPI.getInstance().setAliPaySANDBOX(isShandbox);
		RMPayAPI.getInstance().invokeAliPay(getContext(), rmPay,
				new RMPayAPIListener() {

					@Override
					public void onCallBack(RMPayResult result) {

						JSONObject jsonObject = new JSONObject();
						String respCode = "";
						String respMsg = "";
						// SUCCESS maps to "000000", CANCEL to "000001", and every other code to
						// "000002".
						if (result.getErrorCode() == AliPayResult.SUCCESS
								.getCode()) {
							respCode = "000000";
							respMsg = "支付成功";

						} else if (result.getErrorCode() == AliPayResult.CANCEL
								.getCode()) {
							respCode = "000001";
							respMsg = "支付取消";
						} else {
							respCode = "000002";
							respMsg = "支付失败";

						}
						try {
							jsonObject.put("respCode", respCode);
							jsonObject.put("respMsg", respMsg);

							// The page is answered before the host event fires.
							mCallback.onResult(jsonObject.toString());
							payResultBack(jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 微信支付
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void wx_Pay(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		jsonObject = (JSONObject) jsonObject.get("reqData");

		PayReq req = new PayReq();
		// optString yields "" for any missing key, so an incomplete reqData still builds a
		// request.
		req.appId = jsonObject.optString("appid");
		req.prepayId = jsonObject.optString("prepayid");
		req.partnerId = jsonObject.optString("partnerid");
		req.packageValue = jsonObject.optString("package");

		req.nonceStr = jsonObject.optString("noncestr");
		req.timeStamp = jsonObject.optString("timestamp");

		req.sign = jsonObject.optString("sign");

		Gson gson = new Gson();

		// The serialized PayReq becomes the transaction data passed to invokeWeChatPay.
		String tranData = gson.toJson(req);

		RMPay rmPay = new RMPay();
		rmPay.setTranData(tranData);
		rmPay.setAppId(req.appId);
		RMPayAPI.getInstance().invokeWeChatPay(getContext(), rmPay,
				new RMPayAPIListener() {

					@Override
					public void onCallBack(RMPayResult rmPayResult) {

						// This listener only shows the message; it calls neither mCallback nor
						// payResultBack.
						Toast.makeText(getContext(),
								rmPayResult.getErrorMessage(),
								Toast.LENGTH_LONG).show();
						StringBuffer sb = new StringBuffer();
						sb.append("微信支付检查参数结果回调：");
						sb.append("\n");
						sb.append(rmPayResult.getErrorMessage());
						sb.append("\n");
						sb.append(rmPayResult.getErrorCode());
						sb.append("\n");
						sb.append(rmPayResult.getData());

					}
				});

	}

	/**
	 * 工行支付
	 * 
	 * @param json
	 */
	private void icbc_Pay(String json) {

		Gson gson = new Gson();
		// The whole input is parsed as ICBCPayModel and its reqData is used directly as the RMPay.
		ICBCPayModel icbcPayModel = gson.fromJson(json, ICBCPayModel.class);
		RMPay rmPay = icbcPayModel.getReqData();

		// The type is forced before invokePay, which takes no listener.
		rmPay.setType("ICBCEPAY");
		RMPayAPI.getInstance().invokePay(getContext(), rmPay);

	}

	@Override
	public void render() {
		super.render();

		// user-agent赋值
		if (getProperty("userAgent") != null) {
			setUserAgent(getProperty("userAgent"));
		} else {
			setUserAgent("tordarelApp");
		}
		String url = getProperty("url");
		setUrl(url);
	}

	public void setUserAgent(String agent) {
		// Appends to the WebView's existing agent with a space, so each call adds another suffix,
		// e.g. "...Mobile Safari/537.36 tordarelApp".
		String preAgent = mPayWb.getSettings().getUserAgentString();
		String temp = preAgent + " " + agent;
		mPayWb.getSettings().setUserAgentString(temp);
	}

	public void setUrl(String url) {
		mTrustedUrl = url;
		mPayWb.loadUrl(url);
	}

	/**
	 * 支付结果回调
	 * 
	 * @param payResult
	 */
	public void payResultBack(String payResult) {
		// The event name is the model id plus "zxPayResult", e.g. id "pay1" gives
		// "pay1zxPayResult".
		EventManager.callBack(context, getModelId() + "zxPayResult", payResult.toString(), "");
	}

	public void execute(String script) {
		// Runs the script inside the loaded page by loading a javascript: URL.
		this.mPayWb.loadUrl("javascript:" + script);
	}

	public class JavascriptHandler {
		@JavascriptInterface
		public void execute(final String js) {
			// JavascriptInterface methods run on a WebView background thread; the hop to the UI
			// thread is needed before the getUrl check in isTrustedPage.
			getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isTrustedPage()) {
						return;
					}
					(context instanceof BaseActivity
							? ((BaseActivity) context).getJavascriptEngine()
							: null).evaluate(js);
				}
			});
		}
	}

	private boolean isTrustedPage() {
		// False before creatUi has built the view.
		return mPayWb != null && Tools.isSameSite(mTrustedUrl, mPayWb.getUrl());
	}

	private final static String zxPayResultBack = "zxPayResultBack";

	private class zxPayResultBackBroadcastReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String payResult = intent.getStringExtra("payResult");
			// An empty result is not forwarded, but the receiver still unregisters.
			if (payResult.length() > 0) {
				payResultBack(payResult);
			}
			try {
				// Unregistering here makes the receiver one-shot; a failure such as it already
				// being unregistered is only logged.
				context.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
