/*
 * Continues register authorization after the bind step, and routes success by which parent request
 * dataCallBack holds. A pending "getClientCodeH5" goes on to fetch a temporary auth code, while a
 * pending "login" gets an immediate success. Failures are stored under "getClientCodeH5" and also
 * sent to JS under tag.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceRegisterAuthLoginCallBack(private val id: Int, private val empInterface: EmpInterface) : LoginCallBack {

    override var tag: Int = id

    override fun oAuth(isAuth: Boolean) {

    }

    override fun onBind(isBind: Boolean) {
        // Only a failed bind replies, with retCode -6, and a true isBind sends nothing here.
        if (!isBind) {
            empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"-6\",\"retMsg\":\"绑定中国邮政会员失败，手机号已注册为中国邮政会员，且已绑定了本板块的其它用户。\"}")
            empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"-6\",\"retMsg\":\"绑定中国邮政会员失败，手机号已注册为中国邮政会员，且已绑定了本板块的其它用户。\"}")
        }

    }

    override fun onSuccess() {
        // -1 counts as no pending request for that key. "getClientCodeH5" is checked first, so
        // when both keys are pending only the temp-code path runs.
        if (empInterface.dataCallBack.getParentkey("getClientCodeH5") != -1) {//getClientCodeH5发起的请求，获取tempAuthCode
            LoginUtil.getInstance().getH5TempAuthCode(LoginUtil.getInstance().targetBoardSysId, LoginUtil.getInstance().targetChannelType, EmpInterfaceRegisterAuthTempCallBack(id, empInterface))
        } else if (empInterface.dataCallBack.getParentkey("login") != -1) {
            // If neither key is pending, onSuccess sends nothing.
            empInterface.dataCallBack.add("login", "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
            empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
        }

    }

    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
    }

    override fun onFail() {
        //未绑定未授权
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"-2\",\"retMsg\":\"未绑定未授权\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"-2\",\"retMsg\":\"未绑定未授权\"}")
    }

}
