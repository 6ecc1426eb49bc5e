/*
 * Is implemented by the host app. The plug-in calls these methods and gets the answers
 * asynchronously through CallBack or WebCallBack, while getChannelId answers directly.
 */
package com.tordarel.slidetablayoutlibrary.interfaces;

/**
 * What the host app hands to the plug-in bar: its login state, the plug-in auth code, the binding
 * of the account, its channel (board system) id, and calls from H5 pages to the host app.
 */
public interface BowClientInfo {
    void loginState(CallBack callBack);

    void getCode(CallBack callBack, boolean bindApp);

    String getChannelId();

    void bindClientReturnCode(CallBack callBack);

    void sendWebMethodToApp(String methodName, String methodParam, WebCallBack callBack);
}
