/*
 * Starts an H5 reload. Once data passes the URL check, it asks LoginUtil for a client code and
 * passes an EmpInterfaceH5ReloadLoginCallBack that replies to JS under the same id.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils

import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceH5ReloadCallBack(private val id: Int, private val empInterface: EmpInterface) : CallBack {

    override var tag: Int = id

    override fun onSuccess(data: String) {
        // A failed check returns silently, so JS gets no reply for this tag.
        if (TextUtils.isEmpty(data) || !DevUtils.getInstance().isValidityUrl(data)) {//域名非法
            return
        }
        LoginUtil.getInstance().h5ReloadRequestGetClientCode(true, EmpInterfaceH5ReloadLoginCallBack(id, empInterface))
    }

    override fun onFail() {

    }

    override fun onFail(code: ErrorCode) {

    }

    override fun onFail(code: String, msg: String) {

    }

}
