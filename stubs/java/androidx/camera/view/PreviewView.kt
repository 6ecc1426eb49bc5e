// Stand-in for CameraX camera-view's PreviewView and CameraController (androidx.camera:camera-view,
// not served here): a plain FrameLayout with the members the scan SDK sets; the stand-in camera
// draws no preview.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }

    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

    var scaleType = ScaleType.FILL_CENTER
    var implementationMode = ImplementationMode.PERFORMANCE
    var controller: CameraController? = null
    /**
     * Ignores surface requests, so nothing is drawn; CameraX's provider supplies a preview
     * surface.
     */
    val surfaceProvider = Preview.SurfaceProvider { }
}

open class CameraController {
    var isTapToFocusEnabled = true
}
