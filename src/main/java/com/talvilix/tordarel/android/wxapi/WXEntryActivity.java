/*
 * Receives responses from the open SDK for share and login requests, turns each errCode into a
 * short message and re-broadcasts it as "onWebchatResponse". The API is created with the app id
 * read from the "webchat_key" meta value. Both the launching intent and re-delivered intents are
 * passed to it, and onReq ignores incoming requests.
 */
package com.talvilix.tordarel.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, ShareUtil.getMetaInfo(this, "webchat_key"), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);//必须调用此句代码
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int respCode=resp.errCode;
        String respMsg="";
        // Only denied, cancelled and OK get their own message; every other errCode shares the
        // default one, while the raw code still travels as retCode.
        switch(respCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                respMsg ="发送拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                respMsg ="发送取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                respMsg ="发送成功";
                break;
            default:
                respMsg ="发送返回";
        }
        Intent intent = new Intent("onWebchatResponse");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("retCode", resp.errCode);
        intent.putExtra("retMsg", respMsg);
        // A response of type 1 is cast to SendAuth.Resp, so its auth code is added as "code";
        // other types carry only retCode and retMsg.
        if (resp.getType()==1) {
            SendAuth.Resp code = (SendAuth.Resp) resp;
            intent.putExtra("code", code.code);
        }
        sendBroadcast(intent);
        finish();
    }

}
