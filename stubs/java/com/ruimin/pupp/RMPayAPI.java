package com.ruimin.pupp;

import android.content.Context;
import com.google.gson.Gson;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.ruimin.pupp.aliPay.AliPayResult;
import com.ruimin.pupp.model.RMPay;
import com.ruimin.pupp.model.RMPayResult;
import com.ruimin.pupp.utils.RMPayAPIListener;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for the Ruimin payment SDK. Alipay can't be reached here: it answers unpaid (a failure),
 * unless a test's own call to setAliPayResultForTest asks for another answer (paid, cancelled).
 * A WeChat payment goes to the WeChat open SDK, which answers through the app's WXPayEntryActivity
 * once WeChat has paid; the listener hears whether it could be sent (not without the WeChat app).
 * An ICBC payment goes to the ICBC SDK stand-in, which answers unpaid.
 */
public class RMPayAPI {
    private static final RMPayAPI INSTANCE = new RMPayAPI();
    boolean aliSandbox;
    RMPay lastPay;
    private static AliPayResult aliPayAnswer = AliPayResult.FAIL;

    public static RMPayAPI getInstance() { return INSTANCE; }

    public static void setAliPayResultForTest(AliPayResult answer) { aliPayAnswer = answer; }

    public void setAliPaySANDBOX(boolean sandbox) { aliSandbox = sandbox; }

    public void invokeAliPay(Context context, RMPay pay, RMPayAPIListener listener) {
        lastPay = pay;
        listener.onCallBack(new RMPayResult(aliPayAnswer.getCode(), aliPayAnswer == AliPayResult.FAIL
                ? "unpaid: Alipay is not available" : aliPayAnswer == AliPayResult.SUCCESS ? "paid" : "cancelled", pay.getTranData()));
    }

    public void invokeWeChatPay(Context context, RMPay pay, RMPayAPIListener listener) {
        lastPay = pay;
        WXPayAPI.init(context, pay.getAppId());
        boolean sent = WXPayAPI.getInstance().getWXApi().sendReq(new Gson().fromJson(pay.getTranData(), PayReq.class));
        listener.onCallBack(sent ? new RMPayResult(0, "sent to WeChat", pay.getTranData())
                : new RMPayResult(-1, "unpaid: WeChat is not available", pay.getTranData()));
    }

    public void invokePay(Context context, RMPay pay) {
        lastPay = pay;
        if ("ICBCEPAY".equals(pay.getType())) ICBCAPI.pay(context);
    }
}
