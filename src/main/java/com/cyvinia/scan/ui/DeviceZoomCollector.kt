/*
 * Stores every emitted zoom so later resumes can reuse it, and applies it at once except in QR
 * code mode, which keeps its fixed zoom.
 */
package com.cyvinia.scan.ui

import com.cyvinia.scan.ui.common.ScanMode
import kotlinx.coroutines.flow.FlowCollector

class DeviceZoomCollector(private val view: BaseCyviniaScanView) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        view.deviceZoom = value
        if (view.scanMode != ScanMode.QRCode) {
            view.zoomTo(view.deviceZoom)
        }
    }
}
