/*
 * Turns the result of LoginUtil's loginState into a JSON reply to the web page under tag, with a
 * reply sent on every outcome. Failure codes and messages are passed through unchanged.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

class EmpLoginStateAuthCallBack(private val id: Int, private val ei: EmpInterface) : LoginCallBack {
    override var tag: Int = id

    override fun onSuccess() {
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")

    }

    override fun oAuth(isAuth: Boolean) {
        // oAuth and onBind both reply retCode -2 whatever their Boolean argument is.
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"-2\",\"retMsg\":\"未绑定未授权\"}")

    }

    override fun onBind(isBind: Boolean) {
        ei.dataCallBack.sendJSData(tag, " {\"retCode\":\"-2\",\"retMsg\":\"未绑定未授权\"}")
    }

    override fun onFail(errorCode: String, errorMsg: String) {

        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\""+errorCode+"\",\"retMsg\":\""+errorMsg+"\"}")
    }

    override fun onFail() {
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"token获取失败\"}")
    }
}
