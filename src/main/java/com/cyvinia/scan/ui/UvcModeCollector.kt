/*
 * Stores the UVC flag before rebuilding the view on the main thread, so initView and setCameraScan
 * already see the new mode.
 */
package com.cyvinia.scan.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class UvcModeCollector(private val view: BaseCyviniaScanView) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        view.isUVCMode = value
        withContext(Dispatchers.Main) {
            view.initView()
            view.setCameraScan()
        }
    }
}
