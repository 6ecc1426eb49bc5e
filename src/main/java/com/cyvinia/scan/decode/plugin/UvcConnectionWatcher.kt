/*
 * Suspends while collecting UVC connection changes, handing each one to UvcConnectionCollector.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.scan.manager.CyviniaManager

internal object UvcConnectionWatcher {
    suspend fun watch() {
        CyviniaManager.uvcDeviceConnected.collect(UvcConnectionCollector)
    }
}
