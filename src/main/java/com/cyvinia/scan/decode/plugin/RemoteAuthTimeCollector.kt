/*
 * Collects remote auth times from a flow and passes them to the callback given at construction.
 */
package com.cyvinia.scan.decode.plugin

import kotlinx.coroutines.flow.FlowCollector

/**
 * 远程授权时间更新收集器
 */
internal class RemoteAuthTimeCollector(
    private val onTimeUpdate: (Long) -> Unit
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Zero and negative times are dropped, so 0 never reaches the callback.
        if (value > 0L) {
            onTimeUpdate(value)
        }
    }
}
