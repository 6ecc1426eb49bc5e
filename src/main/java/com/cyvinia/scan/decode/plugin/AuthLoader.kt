/*
 * Runs the decode's own auth load and returns whether it succeeded.
 */
package com.cyvinia.scan.decode.plugin

internal object AuthLoader {
    suspend fun load(decode: Decode): Boolean {
        return decode.loadAuth()
    }
}
