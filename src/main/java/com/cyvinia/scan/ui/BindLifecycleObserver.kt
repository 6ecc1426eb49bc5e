/*
 * Mirrors the owner's lifecycle onto the scan view and CyviniaManager. On create it binds the
 * owner. On resume it reapplies the torch state and zoom and refreshes the finder. On destroy it
 * tears the view down and then unbinds the owner. Other events are ignored.
 */
package com.cyvinia.scan.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.ui.common.ScanMode

class BindLifecycleObserver(private val owner: LifecycleOwner, private val view: BaseCyviniaScanView) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_CREATE -> {
                CyviniaManager.bindLifeCycleOwner(owner)
            }

            Lifecycle.Event.ON_RESUME -> {
                view.enableTorch(view.isTorchEnabled)
                // QR code mode always resumes at a fixed zoom of 1.2, while every other mode
                // resumes at the last stored deviceZoom.
                view.zoomTo(if (view.scanMode == ScanMode.QRCode) { 1.2f } else view.deviceZoom)
                view.scanFinderView.refresh()
            }

            Lifecycle.Event.ON_DESTROY -> {
                // The view is torn down before the owner is unbound from CyviniaManager.
                view.onDestroy()
                CyviniaManager.unBindLifecycleOwner(owner)
            }

            else -> {}
        }
    }
}
