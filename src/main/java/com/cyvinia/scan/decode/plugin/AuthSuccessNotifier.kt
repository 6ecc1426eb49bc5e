/*
 * Notifies the optional callback of success as (true, null), with no error.
 */
package com.cyvinia.scan.decode.plugin

internal object AuthSuccessNotifier {
    suspend fun run(callback: ((Boolean, Throwable?) -> Unit)?) {
        callback?.invoke(true, null)
    }
}
