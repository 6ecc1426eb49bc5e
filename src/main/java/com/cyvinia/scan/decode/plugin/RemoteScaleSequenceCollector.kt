/*
 * Stores each scale sequence it receives from a flow in the decode config. Values are dropped
 * while remote scale sequences are disabled or on a special device, leaving the previous sequence
 * in place.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.utils.DeviceParamsHelper

import kotlinx.coroutines.flow.FlowCollector

internal class RemoteScaleSequenceCollector(private val decode: Decode) :
    FlowCollector<FloatArray> {
    override suspend fun emit(value: FloatArray) {
        if (!DeviceParamsHelper.enableRemoteScaleSequence) {
            return
        }
        if (CyviniaManager.isSpecialDevice()) {
            return
        }
        decode.config.scaleSequence = value
    }
}
