/*
 * Handles the reply to a register-authorization request once data passes the URL check, with
 * retCode carrying the caller's authorization result.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils

import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceRegisterAuthCallBack(private val id: Int, private val retCode: String, private val empInterface: EmpInterface) : CallBack {

    override var tag: Int = id

    override fun onSuccess(data: String) {
        // When data is empty or fails the check, neither branch runs and no reply reaches JS.
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {//域名合法
            // Only "1" leads to bindUserAuthController, whose
            // EmpInterfaceRegisterAuthLoginCallBack replies later. Any other value, such as "0",
            // records and sends retCode -3 at once.
            if (TextUtils.equals(retCode, "1")) {//已授权
                LoginUtil.getInstance().bindUserAuthController(EmpInterfaceRegisterAuthLoginCallBack(id, empInterface))
            } else {//授权操作取消   -3
                empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"-3\",\"retMsg\":\"授权操作已取消\"}")
                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"-3\",\"retMsg\":\"授权操作已取消\"}")
            }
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
