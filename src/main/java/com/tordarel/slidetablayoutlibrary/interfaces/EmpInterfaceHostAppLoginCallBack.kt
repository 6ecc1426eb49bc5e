/*
 * Tells the JS request identified by tag whether the host app is logged in. onSuccess sends
 * retCode 1 and onFail() sends retCode 0, while the coded onFail passes errorCode and errorMsg
 * through as retCode and retMsg. oAuth and onBind send nothing.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

class EmpInterfaceHostAppLoginCallBack(override var tag: Int, private val empInterface: EmpInterface) : LoginCallBack {
    override fun oAuth(isAuth: Boolean) {

    }

    override fun onSuccess() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"APP已登录\"}")
    }

    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
    }

    override fun onFail() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"APP未登录\"}")
    }

    override fun onBind(isBind: Boolean) {

    }

}
