/*
 * pay returns success as soon as the payment SDK is invoked. The real outcome reaches the page
 * later, only through one of the two events.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.ruimin.pupp.RMPayAPI;
import com.ruimin.pupp.aliPay.AliPayResult;
import com.ruimin.pupp.model.RMPay;

/** Alipay for the page ("aliPayBridge"): pay({payData, sandbox}) pays through the payment SDK; its
 *  answer raises onAliPayResponseSuccess, or onAliPayResponseFailure({respCode, respMsg}) (000001
 *  cancelled, 000002 failed). */
public class ALIPayBridge extends BaseBridge {
    public ALIPayBridge(BaseActivity context) {
        super(context);
    }

    public String pay(JSONObject p) {
        // The page is captured when pay is called, so the answer goes to that page even if the
        // bridge's context changes later.
        final BaseActivity page = context;
        RMPay pay = new RMPay();
        pay.setTranData(p.getString("payData"));
        // Sandbox mode is on only for the exact text "true"; any other value, or none, turns it
        // off.
        RMPayAPI.getInstance().setAliPaySANDBOX("true".equals(p.getString("sandbox")));
        RMPayAPI.getInstance().invokeAliPay(page, pay, result -> {
            // An ordered JSONObject keeps respCode before respMsg in the text sent.
            JSONObject answer = new JSONObject(true);
            if (result.getErrorCode() == AliPayResult.SUCCESS.getCode()) {
                answer.put("respCode", "000000");
                answer.put("respMsg", "支付成功");
                // getArgs wraps the answer's JSON text as one string, so the handler receives a
                // string that it must parse itself.
                EventManager.callBack(page, "onAliPayResponseSuccess", EventManager.getArgs(answer.toJSONString()));
                return;
            }
            boolean cancelled = result.getErrorCode() == AliPayResult.CANCEL.getCode();
            // Any error code other than SUCCESS or CANCEL is reported as 000002.
            answer.put("respCode", cancelled ? "000001" : "000002");
            answer.put("respMsg", cancelled ? "支付取消" : "支付失败");
            EventManager.callBack(page, "onAliPayResponseFailure", EventManager.getArgs(answer.toJSONString()));
        });
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
