/*
 * Turns scan actions into the mask flag and then, on the main thread, makes the mode label's
 * visibility match that flag.
 */
package com.cyvinia.scan.ui

import android.view.View
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class ScanMaskCollector(private val view: BaseCyviniaScanView) : FlowCollector<ScanInterceptor.ScanAction> {
    override suspend fun emit(action: ScanInterceptor.ScanAction) {
        // Stop sets the mask and Restart clears it, while any other action leaves showMask as it
        // was, although its visibility is still reapplied below.
        when (action) {
            ScanInterceptor.ScanAction.Stop -> {
                view.showMask = true
            }
            is ScanInterceptor.ScanAction.Restart -> {
                view.showMask = false
            }
            else -> {}
        }

        withContext(Dispatchers.Main) {
            // Without a plugin the label's visibility is left as it is.
            if (view.plugin != null) {
                view.scanModeText.visibility = if (view.showMask) View.VISIBLE else View.GONE
            }
        }
    }
}
