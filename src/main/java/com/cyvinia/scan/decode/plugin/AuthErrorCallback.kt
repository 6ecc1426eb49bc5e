/*
 * Reports an auth error to the optional callback as (false, e).
 */
package com.cyvinia.scan.decode.plugin

internal object AuthErrorCallback {
    suspend fun run(callback: ((Boolean, Throwable?) -> Unit)?, e: Throwable) {
        callback?.invoke(false, e)
    }
}
