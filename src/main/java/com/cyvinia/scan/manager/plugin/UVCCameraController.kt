package com.cyvinia.scan.manager.plugin

import android.util.Size

/**
 * A plugin controlling a camera provided by a UVC device.
 *
 * @property uvcPreviewSize Provides the preview size used by the camera.
 * @property zoomAvailable Returns true if the camera supports zoom.
 * @property uvcRotateType The rotate type of the camera.
 *
 */
interface UVCCameraController : DeviceController {
    val uvcPreviewSize: Size

    /**
     * Returns true if the camera supports zoom.
     * @return Returns true if the camera supports zoom.
     */
    val zoomAvailable: Boolean

    /**
     * Implementations that do not override this report false.
     */
    val embedUVC: Boolean get() = false

    val uvcRotateType: RotateType
}
