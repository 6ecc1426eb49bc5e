package com.ruimin.pupp;

import android.content.Context;
import com.ruimin.pupp.aliPay.AliPayResult;
import com.ruimin.pupp.model.RMPay;
import com.ruimin.pupp.model.RMPayResult;
import com.ruimin.pupp.utils.RMPayAPIListener;

/**
 * Stand-in for the Ruimin payment SDK. No payment app can be reached here, so every payment answers
 * unpaid (a failure); an ICBC payment is not started at all.
 */
public class RMPayAPI {
    private static final RMPayAPI INSTANCE = new RMPayAPI();
    boolean aliSandbox;
    RMPay lastPay;

    public static RMPayAPI getInstance() { return INSTANCE; }

    public void setAliPaySANDBOX(boolean sandbox) { aliSandbox = sandbox; }

    public void invokeAliPay(Context context, RMPay pay, RMPayAPIListener listener) {
        lastPay = pay;
        listener.onCallBack(new RMPayResult(AliPayResult.FAIL.getCode(), "unpaid: Alipay is not available", pay.getTranData()));
    }

    public void invokeWeChatPay(Context context, RMPay pay, RMPayAPIListener listener) {
        lastPay = pay;
        listener.onCallBack(new RMPayResult(-1, "unpaid: WeChat is not available", pay.getTranData()));
    }

    public void invokePay(Context context, RMPay pay) { lastPay = pay; }
}
