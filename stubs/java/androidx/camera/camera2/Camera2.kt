// Stand-in for CameraX camera-camera2 (androidx.camera:camera-camera2, not served here): only the
// members the scan SDK calls. The stand-in camera reports no Camera2 characteristics.
package androidx.camera.camera2

import androidx.camera.core.CameraXConfig

object Camera2Config {
    @JvmStatic
    fun defaultConfig(): CameraXConfig = CameraXConfig.defaultConfig()
}
