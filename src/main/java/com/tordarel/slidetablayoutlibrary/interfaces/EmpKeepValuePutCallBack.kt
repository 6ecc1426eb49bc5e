/*
 * Stores value under key in the "plugin"/"pluginH5" group, then tells the web page it succeeded.
 * The group arguments match the ones the get and batch callbacks read with.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.SPUtils

class EmpKeepValuePutCallBack(
    override var tag: Int,
    private val ei: EmpInterface,
    private val key: String,//键
    private val value: String//值
) :
    CallBack {
    override fun onSuccess(data: String) {
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            // Nothing is written and no reply is sent unless data is non-empty and isValidityUrl
            // accepts it.
            SPUtils.putGroupKeyValue(ei.context, "plugin", "pluginH5", key, value)
            ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
        }
    }

    override fun onFail(code: String, msg: String) {
    }

    override fun onFail(code: ErrorCode) {
    }

    override fun onFail() {
    }
}
