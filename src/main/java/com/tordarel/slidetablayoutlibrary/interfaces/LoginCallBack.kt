package com.tordarel.slidetablayoutlibrary.interfaces

/** The answer to a plug-in login step: logged in, failed (with a code and message), authorised, bound. */
interface LoginCallBack {
    var tag: Int
        get() = 0
        set(value) {}

    fun onSuccess()

    fun onFail()

    fun onFail(code: String, msg: String)

    fun oAuth(result: Boolean)

    fun onBind(result: Boolean)
}
