// Stand-in for CameraX camera-lifecycle's ProcessCameraProvider (androidx.camera:camera-lifecycle, not
// served here). The camera is a device: binding gives one stand-in back camera (torch, zoom state,
// no exposure compensation), and the frames that a test or a start supplies as images
// (supplyFrame, or the image file named by -Dcamera.frame at each bind) go to the bound
// ImageAnalysis's analyzer on its executor, as RGBA_8888 ImageProxy frames.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Rational
import androidx.camera.core.BitmapImageProxy
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {

    /**
     * Owner and selector are ignored and every call returns the same back camera, whereas CameraX
     * picks the camera the selector names and ties the use cases to the owner's lifecycle.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        bound.addAll(useCases.filterIsInstance<ImageAnalysis>())
        System.getProperty("camera.frame")?.let { path -> BitmapFactory.decodeFile(path)?.let { supplyFrame(it) } }
        return camera
    }

    fun unbindAll() {
        bound.clear()
    }

    private class StandInCamera : Camera, CameraControl, CameraInfo {
        private val zoom = MutableLiveData<ZoomState>(zoomState(1f))
        private val torch = MutableLiveData(0)
        override val cameraControl: CameraControl get() = this
        override val cameraInfo: CameraInfo get() = this
        override fun hasFlashUnit() = true
        override val exposureState = object : ExposureState {
            override val exposureCompensationIndex = 0
            override val exposureCompensationStep = Rational(0, 1)
            override val isExposureCompensationSupported = false
        }
        override val zoomState: LiveData<ZoomState> get() = zoom
        override val torchState: LiveData<Int> get() = torch

        override fun enableTorch(torch: Boolean): ListenableFuture<Void?> {
            this.torch.postValue(if (torch) 1 else 0)
            return done(null)
        }

        override fun setZoomRatio(ratio: Float): ListenableFuture<Void?> {
            // Out-of-range ratios are clamped to 1 to 8 here; CameraX instead fails the future
            // with IllegalArgumentException, and likewise for linear zoom outside 0 to 1.
            zoom.postValue(zoomState(ratio.coerceIn(MIN_ZOOM, MAX_ZOOM)))
            return done(null)
        }

        override fun setLinearZoom(linearZoom: Float) =
            setZoomRatio(MIN_ZOOM + (MAX_ZOOM - MIN_ZOOM) * linearZoom.coerceIn(0f, 1f))

        /**
         * Ignores the value and succeeds with 0, whereas CameraX fails the future when
         * compensation is unsupported, as this camera reports it is.
         */
        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = done(0)

        override fun startFocusAndMetering(action: FocusMeteringAction) = done(FocusMeteringResult(true))

        private fun zoomState(ratio: Float) = object : ZoomState {
            override val zoomRatio = ratio
            override val maxZoomRatio = MAX_ZOOM
            override val minZoomRatio = MIN_ZOOM
            override val linearZoom = (ratio - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM)
        }
    }

    companion object {
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 8f
        private val instance = ProcessCameraProvider()
        private val bound = java.util.concurrent.CopyOnWriteArrayList<ImageAnalysis>()
        private var configured = false

        /** The stand-in device's one camera; its torch and zoom state can be read by tests. */
        @JvmStatic
        val camera: Camera = StandInCamera()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = done(instance)

        @JvmStatic
        fun configureInstance(config: CameraXConfig) {
            check(!configured) { "CameraX has already been configured." }
            configured = true
        }

        /**
         * Hands [bitmap] to every bound analyzer as one frame. Returns the frames, so that a caller
         * can wait until the analyzer has closed them; empty when no analyzer is bound.
         */
        @JvmStatic
        @JvmOverloads
        fun supplyFrame(bitmap: Bitmap, rotationDegrees: Int = 0): List<BitmapImageProxy> =
            bound.mapNotNull { analysis ->
                val executor = analysis.executor ?: return@mapNotNull null
                val analyzer = analysis.analyzer ?: return@mapNotNull null
                BitmapImageProxy(bitmap, rotationDegrees).also { frame -> executor.execute { analyzer.analyze(frame) } }
            }

        private fun <T> done(value: T): ListenableFuture<T> = ResolvableFuture.create<T>().apply { set(value) }
    }
}
