/*
 * Pushes each emitted message list into the snack bar view, switching to the main thread first
 * whatever dispatcher the flow runs on.
 */
package com.cyvinia.scan.ui

import com.cyvinia.scan.manager.model.Msg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class SnackBarDataCollector(private val view: BaseCyviniaScanView) : FlowCollector<List<Msg>> {
    override suspend fun emit(list: List<Msg>) {
        withContext(Dispatchers.Main) {
            view.snackBarView.setData(list)
        }
    }
}
