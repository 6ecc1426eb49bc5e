/*
 * Third-party authorization entry, parallel to the register flow. Once data passes the URL check,
 * retCode "1" goes straight to requesting a temporary H5 auth code for LoginUtil's target board
 * and channel, with no bind step. Any other retCode records and sends -3.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils

import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceThirdPartAuthCallBack(private val id: Int, private val retCode: String, private val empInterface: EmpInterface) : CallBack {

    override var tag: Int = id

    override fun onSuccess(data: String) {
        // An empty or rejected data value returns with nothing sent to JS.
        if (TextUtils.isEmpty(data) || !DevUtils.getInstance().isValidityUrl(data)) {//域名非法
            return
        }
        if (TextUtils.equals(retCode, "1")) {//已授权
            // EmpInterfaceThirdPartAuthLoginCallBack reports the outcome under the same id.
            LoginUtil.getInstance().getH5TempAuthCode(LoginUtil.getInstance().targetBoardSysId, LoginUtil.getInstance().targetChannelType, EmpInterfaceThirdPartAuthLoginCallBack(id, empInterface))
        } else {//授权操作取消   -3
            empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"-3\",\"retMsg\":\"授权操作已取消\"}")
            empInterface.dataCallBack.sendJSData(id, "{\"retCode\":\"-3\",\"retMsg\":\"授权操作已取消\"}")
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
