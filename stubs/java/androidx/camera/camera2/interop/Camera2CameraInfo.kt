// Stand-in for CameraX camera-camera2's Camera2CameraInfo (androidx.camera:camera-camera2, not served
// here): the stand-in camera has no Camera2 characteristics, so every lookup gives null.
package androidx.camera.camera2.interop

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.core.CameraInfo

class Camera2CameraInfo private constructor(val cameraInfo: CameraInfo) {
    /**
     * Always null; CameraX returns the camera's characteristic value.
     */
    fun <T> getCameraCharacteristic(key: CameraCharacteristics.Key<T>): T? = null

    companion object {
        @JvmStatic
        fun from(cameraInfo: CameraInfo) = Camera2CameraInfo(cameraInfo)
    }
}
