/*
 * Builds the small ordered JSON answers that native abilities return to pages. Each call makes a
 * new object, which the caller may change before serialising.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONObject;

/** The answer of a native ability to a page: retCode "1" with a message on success, "0" on failure. */
public class ResultUtil {
    public static JSONObject getSuccessResult() {
        // Success with the default message success.
        return getSuccessResult("success");
    }

    public static JSONObject getSuccessResult(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("retCode", "1");
        o.put("retMsg", msg);
        return o;
    }

    public static JSONObject getFailureResult(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("retCode", "0");
        o.put("retMsg", msg);
        return o;
    }
}
