/*
 * Reports auth failure to the optional callback with a new "auth fail" exception.
 */
package com.cyvinia.scan.decode.plugin

internal object AuthFailureCallback {
    suspend fun run(callback: ((Boolean, Throwable?) -> Unit)?) {
        callback?.invoke(false, RuntimeException("auth fail"))
    }
}
