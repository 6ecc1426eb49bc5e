package com.icbc.paysdk;

import android.content.Intent;
import com.icbc.paysdk.model.ReqErr;

/** Stand-in for the ICBC payment SDK. No ICBC app answers here: every intent is handled as an error
 *  (unpaid). */
public class ICBCAPI {
    public void handleIntent(Intent intent, IPayEventHandler handler) {
        handler.onErr(new ReqErr("unpaid"));
    }
}
