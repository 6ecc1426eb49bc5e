// Stand-in for CameraX camera-core (androidx.camera:camera-core, not served here): only the types and
// members the scan SDK calls. The camera is a device: ProcessCameraProvider's stand-in camera hands the
// bound ImageAnalysis the frames a test or a start supplies as images (ProcessCameraProvider.supplyFrame).
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.util.Rational
import android.util.Size
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** One RGBA_8888 frame of the stand-in camera, holding the supplied image. */
class BitmapImageProxy(private val bitmap: Bitmap, private val rotation: Int = 0) : ImageProxy {
    @Volatile var closed = false
        private set
    private var crop = Rect(0, 0, bitmap.width, bitmap.height)
    override fun getCropRect() = Rect(crop)
    override fun setCropRect(rect: Rect?) { crop = rect?.let { Rect(it) } ?: Rect(0, 0, bitmap.width, bitmap.height) }
    override fun getFormat() = PixelFormat.RGBA_8888
    override fun getWidth() = bitmap.width
    override fun getHeight() = bitmap.height
    override fun getImageInfo() = ImageInfo { rotation }
    override fun toBitmap(): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    override fun close() { closed = true }
}

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

open class UseCase

class ImageAnalysis private constructor(val outputImageFormat: Int) : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    @Volatile var executor: Executor? = null
        private set
    @Volatile var analyzer: Analyzer? = null
        private set

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
    }

    class Builder {
        private var format = OUTPUT_IMAGE_FORMAT_YUV_420_888
        /**
         * Backpressure strategy, target resolution and rotation are ignored here; CameraX applies
         * them to choose and pace the frames.
         */
        fun setBackpressureStrategy(strategy: Int) = this
        fun setTargetResolution(size: Size) = this
        fun setTargetRotation(rotation: Int) = this
        fun setOutputImageFormat(format: Int) = apply { this.format = format }
        /**
         * The output format is only recorded: frames always come as RGBA_8888 bitmaps, whereas
         * CameraX delivers the format asked for, YUV_420_888 by default.
         */
        fun build() = ImageAnalysis(format)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1
        const val OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2
    }
}

class Preview private constructor() : UseCase() {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: Any)
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        /**
         * Aspect ratio and rotation are ignored here, unlike CameraX, which uses them to size and
         * orient the preview.
         */
        fun setTargetAspectRatio(ratio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = Preview()
    }
}

interface ZoomState {
    val zoomRatio: Float
    val maxZoomRatio: Float
    val minZoomRatio: Float
    val linearZoom: Float
}

interface ExposureState {
    val exposureCompensationIndex: Int
    val exposureCompensationStep: Rational
    val isExposureCompensationSupported: Boolean
}

interface CameraInfo {
    fun hasFlashUnit(): Boolean
    val exposureState: ExposureState
    val zoomState: LiveData<ZoomState>
    val torchState: LiveData<Int>
}

interface CameraControl {
    fun enableTorch(torch: Boolean): ListenableFuture<Void?>
    fun setZoomRatio(ratio: Float): ListenableFuture<Void?>
    fun setLinearZoom(linearZoom: Float): ListenableFuture<Void?>
    fun setExposureCompensationIndex(value: Int): ListenableFuture<Int>
    fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult>

    class OperationCanceledException(message: String) : Exception(message)
}

interface Camera {
    val cameraControl: CameraControl
    val cameraInfo: CameraInfo
}

class CameraInfoUnavailableException(message: String) : Exception(message)

class CameraSelector private constructor(val lensFacing: Int?, val filters: List<CameraFilter>) {
    class Builder {
        private var lensFacing: Int? = null
        private val filters = mutableListOf<CameraFilter>()
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun addCameraFilter(filter: CameraFilter) = apply { filters += filter }
        fun build() = CameraSelector(lensFacing, filters)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

class CameraXConfig private constructor(val availableCamerasLimiter: CameraSelector?) {
    class Builder private constructor(private var limiter: CameraSelector?) {
        fun setAvailableCamerasLimiter(selector: CameraSelector) = apply { limiter = selector }
        fun build() = CameraXConfig(limiter)

        companion object {
            @JvmStatic
            fun fromConfig(config: CameraXConfig) = Builder(config.availableCamerasLimiter)
        }
    }

    companion object {
        @JvmStatic
        fun defaultConfig() = CameraXConfig(null)
    }
}

open class MeteringPoint(val x: Float, val y: Float)

class SurfaceOrientedMeteringPointFactory(private val width: Float, private val height: Float) {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x / width, y / height)
}

class FocusMeteringAction private constructor(val point: MeteringPoint, val flags: Int, val autoCancelMillis: Long) {
    class Builder(private val point: MeteringPoint, private val flags: Int) {
        private var cancel = 5000L
        fun setAutoCancelDuration(duration: Long, unit: TimeUnit) = apply { cancel = unit.toMillis(duration) }
        fun build() = FocusMeteringAction(point, flags, cancel)
    }

    companion object {
        const val FLAG_AF = 1
        const val FLAG_AE = 2
        const val FLAG_AWB = 4
    }
}

class FocusMeteringResult(val isFocusSuccessful: Boolean)
