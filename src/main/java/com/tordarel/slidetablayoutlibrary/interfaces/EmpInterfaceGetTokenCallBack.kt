/*
 * Answers a JavaScript request for the login token. Once data passes the URL check, it sends JS a
 * JSON reply under the request's tag: retCode 1 with the current LoginUtil token, or retCode 0
 * with an empty token when none is held.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils

import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceGetTokenCallBack(override var tag: Int, private val empInterface: EmpInterface) : CallBack {

    override fun onSuccess(data: String) {
        // An empty or rejected data value stops here with retCode 2, and the token is never read.
        if (TextUtils.isEmpty(data) || !DevUtils.getInstance().isValidityUrl(data)) {//域名非法
            empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"2\",\"retMsg\":\"域名非法\"}")
            return
        }
        if (TextUtils.isEmpty(LoginUtil.getInstance().token)) {//token为空
            empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"失败\",\"token\":\"\"}")
        } else {
            empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"token\":\"" + LoginUtil.getInstance().token + "\"}")
        }
    }

    override fun onFail() {

    }


    override fun onFail(code: ErrorCode) {
        TODO("Not yet implemented")
    }

    override fun onFail(code: String, msg: String) {

    }

}
