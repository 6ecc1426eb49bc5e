/*
 * Camera capability a device plugin may expose, found through the deviceController lookups.
 */
package com.cyvinia.scan.manager.plugin

import android.util.Size

interface DeviceCameraController : DeviceController {
    val rotation: Float?

    val cameraId: Int?

    val previewSize: Size

    val hasFlash: Boolean

}
