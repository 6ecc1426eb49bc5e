/*
 * Receives the pay SDK's result for an order, converts it to the platform's respCode/respMsg JSON
 * and reports that JSON twice: as a "zxPayResultBack" broadcast and through the static bridge
 * callback. onCreate builds the API and hands it the launching intent, and onNewIntent does the
 * same for a re-delivered intent, so onResp or onErr runs once per intent. Other code must assign
 * the callback before the result arrives: while it is null, both handlers do nothing and the
 * activity stays open. onDestroy releases the API through the factory that created it.
 */
package com.talvilix.tordarel.android.icbcPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class PayResultHandler extends Activity implements IPayEventHandler {
    ICBCPAPIFactory factory ;
    ICBCAPI api;

    /**
     * Static, so it outlives this activity instance and is shared by every launch; nothing here
     * clears it, so a later result reuses the same callback.
     */
    public static WVJBWebView.WVJBResponseCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        factory = new ICBCPAPIFactory();
        api = factory.createICBCAPI(this);
        Log.i("paySDK", "createICBCAPI()  ------  ");

        api.handleIntent(getIntent(), PayResultHandler.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);//必须调用此句代码
        // Replacing the stored intent keeps getIntent() in step with the result now being handled.
        setIntent(intent);
        api.handleIntent(intent, PayResultHandler.this);
    }

    @Override
    public void onErr(ReqErr reqErr) {
        Log.i("paySDK", "onErr() ...... ");
        // An SDK request error is always reported as failure code 000002, whatever reqErr holds.
        if(null != callback) {

            JSONObject result = new JSONObject();

            try {
                result.put("respCode", "000002");
                result.put("respMsg", "支付失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //发送广播,通知支付结果
            Intent onZxResultIntent = new Intent("zxPayResultBack");
            onZxResultIntent.putExtra("payResult",result.toString());
            sendBroadcast(onZxResultIntent);



            //支付回调
            callback.onResult(result.toString());
            finish();
        }
    }

    @Override
    public void onResp(PayResp payResp) {
        Log.i("paySDK", "onResp() ...... ");
        String tranCode = payResp.getTranCode();
        payResp.getTranMsg();


        payResp.getOrderNo();


        //工商返回：//支付成功  1   支付取消 4  其余按支付失败处理
        //平台返回：//支付成功000000 支付取消000001 支付失败000002


        if(null != callback) {

            JSONObject result = new JSONObject();

            try {
                // tranCode "1" maps to 000000 and "4" maps to 000001; anything else, including
                // null, becomes 000002, so "2" yields respCode 000002.
                if("1".equals(tranCode)){
                    // 支付成功
                    result.put("respCode","000000");
                    result.put("respMsg","支付成功");
                }else if("4".equals(tranCode)){
                    // 支付取消
                    result.put("respCode","000001");
                    result.put("respMsg","支付取消");
                }else{
                    // 支付失败
                    result.put("respCode","000002");
                    result.put("respMsg","支付失败");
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
            // finish runs only when a callback existed, so without one the activity stays on
            // screen.
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields stay null if onCreate never assigned them, and then release is skipped.
        if(null != api && null != factory)
            factory.releaseICBCAPI(this);
    }
}
