/*
 * Reports auth success to the optional callback as (true, null).
 */
package com.cyvinia.scan.decode.plugin

internal object AuthSuccessCallback {
    suspend fun run(callback: ((Boolean, Throwable?) -> Unit)?) {
        callback?.invoke(true, null)
    }
}
