/*
 * Rebuilds the scan view on each emitted Boolean without reading the value, running initView and
 * then setCameraScan on the main thread whatever dispatcher the flow uses.
 */
package com.cyvinia.scan.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class CameraScanInitCollector(private val view: BaseCyviniaScanView) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        withContext(Dispatchers.Main) {
            view.initView()
            view.setCameraScan()
        }
    }
}
