/*
 * Reacts to each scale-mode flag. A true value reapplies scale mode on the current UVC controller.
 * A false value either reapplies it on the PDA controller or restores the decoder's scale
 * sequence.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.DeviceDecodeController
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.hasPlugin
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.plugin.currentUVCCameraController

import kotlinx.coroutines.flow.FlowCollector

internal class ScaleModeCollector(private val decode: Decode) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val currentUvc = CyviniaManager.currentUVCCameraController()
        val uvc = currentUvc as? DeviceDecodeController

        val pdaController =
            CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceDecodeController

        // 内置 UVC 时不做处理
        if (currentUvc == null || currentUvc.embedUVC == false) {
            if (value) {
                // Assigning scaleMode to itself makes its setter run again with the current value.
                // Nothing happens if the UVC controller is not a DeviceDecodeController.
                uvc?.let { it.scaleMode = it.scaleMode }
            } else {
                if (CyviniaManager.hasPlugin(PDAPlugin.KEY)) {
                    // When the PDA plugin is present it takes over, so the scale sequence is left
                    // untouched even if its controller is missing or of another type.
                    pdaController?.let { it.scaleMode = it.scaleMode }
                } else {
                    // 恢复为用户设置的 scaleSequence，未设置时使用设备默认值
                    decode.config.scaleSequence =
                        decode.config.userScaleSequence ?: DeviceParamsHelper.scaleSequence.value
                }
            }
        }
    }
}
