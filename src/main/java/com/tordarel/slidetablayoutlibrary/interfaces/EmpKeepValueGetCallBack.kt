/*
 * Reads the value stored under key in the "plugin"/"pluginH5" group through SPUtils. Once data
 * passes the same non-empty and isValidityUrl check as the other storage callbacks, it sends that
 * value to the web page under tag.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.SPUtils

class EmpKeepValueGetCallBack(
    override var tag: Int,
    private val ei: EmpInterface,
    private val key: String//键
) :
    CallBack {
    override fun onSuccess(data: String) {
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            // The stored value goes through processingStr before it is placed inside the quoted
            // value field of the hand-built JSON.
            val str =
                "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"value\":\"" + DevUtils.getInstance().processingStr(SPUtils.getGroupStringValue(
                    ei.context,
                    "plugin",
                    "pluginH5",
                    key
                )) + "\"}"
            ei.dataCallBack.sendJSData(tag, str)
        }
    }

    override fun onFail(code: String, msg: String) {
    }

    override fun onFail(code: ErrorCode) {
    }

    override fun onFail() {
    }
}
