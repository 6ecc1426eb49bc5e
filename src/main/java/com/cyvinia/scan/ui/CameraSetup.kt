/*
 * Configures a camera scan as soon as it is available: turns the torch on or off from the view
 * config, then zooms to 1.2 in QR code mode or to the view's deviceZoom otherwise.
 */
package com.cyvinia.scan.ui

import com.cyvinia.scan.camera.CyviniaCameraScan
import com.cyvinia.scan.ui.common.ScanMode

internal class CameraSetup(private val view :BaseCyviniaScanView) : (CyviniaCameraScan) -> Unit {
    override fun invoke(cyviniaCameraScan: CyviniaCameraScan) {
        cyviniaCameraScan.enableTorch(view.config.enableTorch)
        cyviniaCameraScan.zoomTo(if(view.scanMode == ScanMode.QRCode){
            1.2f
        }else{
            view.deviceZoom
        })
    }
}
