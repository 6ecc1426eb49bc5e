/*
 * Clears the login token. When data is non-empty and passes isValidityUrl, the LoginUtil token is
 * set to an empty string, and no reply is sent to the web page.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpRemoveTokenCallBack(
    override var tag: Int
) :
    CallBack {
    override fun onSuccess(data: String) {
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            val loginUtil = LoginUtil.getInstance()
            loginUtil.setToken("")
        }
    }

    override fun onFail(code: String, msg: String) {
    }

    override fun onFail(code: ErrorCode) {
        TODO("Not yet implemented")
    }

    override fun onFail() {
    }
}
