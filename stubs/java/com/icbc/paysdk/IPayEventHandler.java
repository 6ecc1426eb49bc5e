package com.icbc.paysdk;

import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

/** Stand-in for the ICBC payment SDK: receives a payment answer or an error. */
public interface IPayEventHandler {
    void onResp(PayResp resp);

    void onErr(ReqErr err);
}
