/*
 * Ends third-party authorization by writing each outcome under "getClientCodeH5" in dataCallBack
 * and sending it to JS under tag. On success JS receives the same JSON that is stored, including
 * LoginUtil's tempAuthCode_H5, unlike the register flow's temp-code callback.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceThirdPartAuthLoginCallBack(override var tag: Int, private val empInterface: EmpInterface) : LoginCallBack {
    override fun oAuth(isAuth: Boolean) {

    }

    override fun onBind(isBind: Boolean) {
    }


    override fun onSuccess() {//授权码获取到
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().tempAuthCode_H5 + "\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().tempAuthCode_H5 + "\"}")
    }

    override fun onFail(errorCode: String, errorMsg: String) {
        // The strings pass through unchanged, so errorCode "-1" gives a reply starting
        // {"retCode":"-1".
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")

    }

    override fun onFail() {
        // The stored entry and JS both receive retCode 0.
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
    }

}
