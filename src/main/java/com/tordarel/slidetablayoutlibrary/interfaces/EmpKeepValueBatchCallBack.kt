/*
 * Answers a web page's batch storage request after a gate check on data. strings.size decides
 * whether a value is read, a pair is written or nothing is done, and every path past the check
 * replies retCode 1 under tag through ei.dataCallBack.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.SPUtils

class EmpKeepValueBatchCallBack(
    override var tag: Int,
    private val strings: Array<String>,//键
    private val ei: EmpInterface
) :
    CallBack {
    override fun onSuccess(data: String) {
        // Only non-empty data that DevUtils' isValidityUrl accepts gets a reply, and the onFail
        // overrides send none.
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            //只传key  返回值
            //只传key和value  返回成功和失败
            var str = ""
            // For example ["theme"] replies with the value stored under theme, ["theme","dark"]
            // stores dark under theme, and an empty or three-item array replies success without
            // reading or writing.
            when (strings.size) {
                1 -> {
                    str =
                        "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"value\":\"" + DevUtils.getInstance().processingStr(SPUtils.getGroupStringValue(
                            ei.context,
                            "plugin",
                            "pluginH5",
                            strings[0]
                        )) + "\"}"
                }
                2 -> {
                    SPUtils.putGroupKeyValue(
                        ei.context,
                        "plugin",
                        "pluginH5",
                        strings[0],
                        strings[1]
                    )
                    str =  "{\"retCode\":\"1\",\"retMsg\":\"成功\"}"
                }
                else->{
                    str =  "{\"retCode\":\"1\",\"retMsg\":\"成功\"}"
                }
            }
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
