/*
 * Sends the same recording-start replies as EmpStartRecordCallBack. onSuccess replies retCode 1
 * whatever data holds, onFail() replies retCode 0, and onFail(code, msg) sends nothing.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import com.tordarel.slidetablayoutlibrary.enums.ErrorCode

class EmpStartRecordGrantedCallBack(override var tag: Int,private val ei: EmpInterface) : CallBack{
    override fun onFail() {
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"开启录音失败\"}")
    }

    override fun onSuccess(data: String) {
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"开启录音成功\"}")
    }

    override fun onFail(code: String, msg: String) {
    }

    override fun onFail(code: ErrorCode) {
        TODO("Not yet implemented")
    }
}
