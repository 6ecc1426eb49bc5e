/*
 * Starts the login flow for the web page. After data passes the non-empty and isValidityUrl check,
 * it calls LoginUtil's userAuthController and hands the result to an EmpLoginAuthCallBack built
 * with the same id and ei.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpLoginCallBack (private val id: Int, private val ei: EmpInterface) : CallBack{
    override var tag: Int = id

    override fun onSuccess(data: String) {
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            LoginUtil.getInstance().userAuthController(true, EmpLoginAuthCallBack(id, ei), true)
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
