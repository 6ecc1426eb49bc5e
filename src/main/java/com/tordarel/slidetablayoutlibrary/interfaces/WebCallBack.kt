/*
 * Gets back the method name with the result text, so one receiver can serve several calls.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

/**
 * Result of a host-app method that an H5 page called (share, scan, pay ...).
 */
interface WebCallBack {
    fun callBack(methodName: String, data: String)
}
