/*
 * Receives one answer. tag lets a shared receiver tell requests apart, and the onFail forms carry
 * no detail, a code and message, or an ErrorCode.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import com.tordarel.slidetablayoutlibrary.enums.ErrorCode

/**
 * Answer of the host app (login state, auth code, bind) or of a page (its url), under a tag.
 */
interface CallBack {
    var tag: Int

    fun onSuccess(data: String)

    fun onFail()

    fun onFail(code: String, msg: String)

    fun onFail(code: ErrorCode)
}
