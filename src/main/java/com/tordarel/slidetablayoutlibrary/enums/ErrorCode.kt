/*
 * Error outcomes a request can report: a failed request or a cancelled login.
 */
package com.tordarel.slidetablayoutlibrary.enums

enum class ErrorCode {
    /**
     * 请求失败
     */
    REQUESTFAILED,

    /**
     * 取消登录
     */
    CANCELLOGIN

}
