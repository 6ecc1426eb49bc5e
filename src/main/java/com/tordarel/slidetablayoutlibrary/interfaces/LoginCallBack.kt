/*
 * Receives the events of one login step; tag tells requests apart, and oAuth and onBind report
 * their state as flags.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

/**
 * Outcome of a plug-in login step (LoginUtil): success, failure, authorisation and binding state.
 */
interface LoginCallBack {
    var tag: Int

    fun onSuccess()

    fun onFail()

    fun onFail(errorCode: String, errorMsg: String)

    fun oAuth(isAuth: Boolean)

    fun onBind(isBind: Boolean)
}
