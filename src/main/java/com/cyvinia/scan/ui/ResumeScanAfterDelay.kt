/*
 * Waits 200 ms, then sends a Resume action to the shared scan interceptor.
 */
package com.cyvinia.scan.ui

import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import kotlinx.coroutines.delay

suspend fun resumeScanAfterDelay(){
    delay(200)
    CyviniaManager.scanInterceptor.sendAction(ScanInterceptor.ScanAction.Resume)
}
