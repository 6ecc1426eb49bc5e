package com.ruimin.pupp.utils;

import com.ruimin.pupp.model.RMPayResult;

/** Stand-in for the Ruimin payment SDK: the answer to a payment call. */
public interface RMPayAPIListener {
    void onCallBack(RMPayResult result);
}
