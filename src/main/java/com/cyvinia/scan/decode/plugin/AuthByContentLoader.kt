/*
 * Loads auth from the given content through the decode config, passing false, and returns whether
 * it succeeded.
 */
package com.cyvinia.scan.decode.plugin

internal object AuthByContentLoader {
    suspend fun load(decode: Decode, content: String): Boolean {
        return decode.config.loadAuthByContentInternal(content, false)
    }
}
