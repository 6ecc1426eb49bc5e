/*
 * On every UVC connection event, whatever its value, reapplies the current UVC controller's scale
 * mode by assigning it to itself, so its setter runs again.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.DeviceDecodeController
import com.cyvinia.scan.plugin.currentUVCCameraController

import kotlinx.coroutines.flow.FlowCollector

internal object UvcConnectionCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val currentUvc = CyviniaManager.currentUVCCameraController() as? DeviceDecodeController
        currentUvc?.let { it.scaleMode = it.scaleMode }
    }
}
