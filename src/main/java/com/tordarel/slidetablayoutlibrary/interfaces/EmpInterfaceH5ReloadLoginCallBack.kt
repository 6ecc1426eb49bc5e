/*
 * Reports the outcome of the H5 reload client-code request to JS under tag. On success the reply
 * is LoginUtil's h5ReloadCodeData as it stands, a coded failure echoes errorCode and errorMsg, and
 * an uncoded failure sends retCode 0.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceH5ReloadLoginCallBack(override var tag: Int, private val empInterface: EmpInterface) : LoginCallBack {
    override fun onSuccess() {//授权码获取到
        empInterface.dataCallBack.sendJSData(tag, LoginUtil.getInstance().h5ReloadCodeData)
    }

    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
    }

    override fun onFail() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
    }

    override fun oAuth(isAuth: Boolean) {
        
    }

    override fun onBind(isBind: Boolean) {
        
    }

}
