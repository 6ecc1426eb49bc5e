/*
 * Receives one API answer; loginCallBack lets a login listener travel with the request so that the
 * handler can report to it.
 */
package com.tordarel.slidetablayoutlibrary.interfaces.http

import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack
import okhttp3.Call

/**
 * Answer of a plug-in API request (OkHttpUtils.async), on OkHttp's thread: the response body, or
 * the failure message.
 */
interface ICallBack {
    var loginCallBack: LoginCallBack?

    fun onSuccessful(call: Call, data: String)

    fun onFailure(call: Call, errorMsg: String)
}
