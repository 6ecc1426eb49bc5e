package com.icbc.icbcfactory;

import android.content.Context;
import com.icbc.paysdk.ICBCAPI;

/** Stand-in for the ICBC payment SDK's factory. */
public class ICBCPAPIFactory {
    private ICBCAPI api;

    public ICBCAPI createICBCAPI(Context context) { return api = new ICBCAPI(); }

    public void releaseICBCAPI(Context context) { api = null; }
}
