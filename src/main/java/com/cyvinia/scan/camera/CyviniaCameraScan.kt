/*
 * Binds a CameraX preview and an image-analysis use case to a lifecycle owner, and sends each
 * analysis frame through the analyzer on a bounded coroutine dispatcher. Results then pass through
 * the manager's analyze interceptors, trigger a beep or vibration, and reach onScanResult.
 * startCamera fetches the provider, setupCamera builds the use cases on the main executor, and
 * bindUseCases stores camera and calls onCameraStart. Frames then flow from analyzeImage through
 * handleScanResult to dispatchScanResult. A non-null camera marks a running session: startCamera
 * refuses to start while it is set, and stopCamera clears it. Actions from the scan interceptor
 * channel can inject results, restart, stop, pause or resume the camera.
 */
package com.cyvinia.scan.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.Camera2Config
import androidx.camera.camera2.internal.Camera2CameraControlImpl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraFilter
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.common.util.concurrent.ListenableFuture
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.analyzer.Analyzer
import com.cyvinia.scan.internal.LightSensorListener
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.DeviceCameraController
import com.cyvinia.scan.manager.plugin.DeviceScannerController
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.hasPlugin
import com.cyvinia.scan.manager.plugin.interceptor.AnalyzeInterceptor
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import com.cyvinia.scan.model.ScanResult
import com.cyvinia.scan.plugin.Scan
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * When onScanResult returns true from the analysis path, analysis stops until isAnalyze is set
 * again. onCameraStart runs after every successful bind, with this instance as receiver.
 * previewMode only controls whether a light sensor is created.
 */
@InternalCyviniaAPI
class CyviniaCameraScan(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val previewMode: Boolean = false,
    var onFocusSuccessful: (Boolean) -> Unit = {},
    var onCameraStart: CyviniaCameraScan.() -> Unit = {},
    override var onScanResult: (suspend (ScanResult) -> Boolean) = {
        false
    }
) : CameraScan() {
    // Reads the Scan plugin's beep and vibrate flags on first access. That first access can come
    // from the isPlayBeep or isVibrate setters, a beep, or release, and it throws
    // IllegalStateException when Scan is not installed.
    private val beepManager: BeepManager by lazy {
        val plugin = Scan.Plugin
        val scan = CyviniaManager.config.plugins[plugin.key] as Scan?
            ?: throw IllegalStateException("Plugin $plugin is not installed. Consider using `install(${plugin.key})` in manager config first.")
        val playBeep = scan.config.isPlayBeep
        BeepManager(context, playBeep, scan.config.isVibrate)
    }

    val lightSensorManager by lazy {
        // Stays null in preview mode, so every use goes through ?. The listener reads
        // onLightSensorEvent on each event, so assigning it after init still reaches the
        // listener.
        if (!previewMode) LightSensorListener(
            context, callback = { dark, lux -> onLightSensorEvent(dark, lux) }
        ) else null
    }
    // Receives the dark flag and the lux value from the light sensor; it does nothing until a
    // caller assigns it.
    var onLightSensorEvent: (Boolean, Float) -> Unit = { _, _ -> }
    override var analyzer: Analyzer? = null
    var previewView: PreviewView? = null

    /**
     * 一次性关键帧模式：处理一帧后丢弃后续图像，直到调用 analysisOneFrame
     */
    var isOneTimeKeyFrameMode = false

    /**
     * 开启同步模式后，分析完成前到达的图像将被丢弃
     */
    var isSynchronized = false

    // Set by startCamera and read with get() by setupCamera and stopCamera, so setupCamera depends
    // on startCamera having run first.
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null

    // Non-null only between a successful bind and the next stopCamera, which lets startCamera use
    // it as an "already running" guard.
    var camera: Camera? = null

    // Records the torch state last applied to a live camera, whereas torchRequested keeps the
    // caller's wish even while no camera is bound.
    private var torchEnabled = false
    override fun isTorchEnabled() = torchEnabled
    override fun setTorchEnabled(enabled: Boolean) { torchEnabled = enabled }
    // Mirrors the flag into the DeviceScannerController plugin when one is registered under
    // PDAPlugin.KEY.
    override var isAnalyze: Boolean = true
        set(value) {
            field = value
            (CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceScannerController)?.apply {
                scannerIsAnalyze = field
            }
        }
    // Forwarding the value forces beepManager to initialise, so this setter needs the Scan plugin.
    override var isPlayBeep: Boolean = true
        set(value) {
            field = value
            beepManager.playBeep = value
        }
    override var isVibrate: Boolean = true
        set(value) {
            field = value
            beepManager.vibrate = value
        }

    /**
     * 相机曝光状态，相机未启动时为null
     */
    val exposureState: ExposureState?
        get() = camera?.cameraInfo?.exposureState

    /**
     * 取帧分析时置true，调用 analysisOneFrame 时置false
     */
    private var frameRequested = true

    /**
     * 限制图像分析并发数
     */
    private val cpuCount = Runtime.getRuntime().availableProcessors()
    // At most cpuCount analysis coroutines run at once; for example, with 8 cores and
    // isSynchronized off, up to 8 frames can be analysed in parallel.
    private val analysisDispatcher =
        Dispatchers.Default.limitedParallelism(cpuCount)
    // Owns all analysis coroutines: Pause cancels its children, and release cancels the whole
    // scope.
    private val scope = CoroutineScope(Dispatchers.Default)

    // configureCameraX runs before any provider instance is requested, because CameraX only
    // accepts a configuration before its first getInstance.
    init {
        configureCameraX()
        lightSensorManager?.startListening()
        // scanJob lives in the companion object, so cancelling it stops the collector of an
        // earlier instance and only the newest instance reacts to actions.
        scanJob?.cancel()
        // Collected in lifecycleScope, so the collector ends when the owner is destroyed.
        scanJob = CyviniaManager.scanInterceptor.actionChannel.onEach { action ->
            when (action) {
                is ScanInterceptor.ScanAction.Result -> {
                    runCatching {
                        // Beeps only when the part before the first '-' parses to 100 or more:
                        // "120-ABC" beeps, "99-X" does not. Text such as "ABC" throws inside
                        // runCatching, so there is no beep, but the result is still delivered.
                        if (action.text.substringBefore('-').toInt() >= 100 && action.text.isNotEmpty()) {
                            beepManager.playBeepSoundAndVibrate()
                        }
                    }
                    // This path skips isAnalyze and the analyze interceptors, and it ignores the
                    // Boolean that onScanResult returns.
                    onScanResult(
                        ScanResult(
                            action.text,
                            image = action.image
                        )
                    )
                }

                ScanInterceptor.ScanAction.Restart -> {
                    restartCamera()
                }

                ScanInterceptor.ScanAction.Stop -> {
                    stopCamera()
                }

                ScanInterceptor.ScanAction.Resume -> paused = false
                ScanInterceptor.ScanAction.Pause -> {
                    // Cancelling the children stops frames that are already being analysed; their
                    // finally blocks still close the images.
                    paused = true
                    scope.coroutineContext.cancelChildren()
                }

                else -> {}
            }
        }.launchIn(lifecycleOwner.lifecycleScope)
        // On every ON_RESUME this re-applies torchRequested, so a torch requested before the
        // camera existed is switched on once the owner resumes.
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        enableTorch(torchRequested)
                    }

                    else -> {}
                }
            }
        )
        // onInit runs after the action collector is in place, so actions it emits are not missed.
        CyviniaManager.scanInterceptor.execute(ScanInterceptor.onInit, lifecycleOwner)
    }

    // In one-time key-frame mode this lets the next frame through; that frame's coroutine sets
    // frameRequested back to true, so one call admits one frame.
    override fun analysisOneFrame() {
        frameRequested = false
    }

    // Uses the lens facing from DeviceCameraController.cameraId when that plugin exists, otherwise
    // the back camera. The same selector limits CameraX in configureCameraX and picks the camera
    // at bind time.
    private fun createCameraSelector(): CameraSelector {
        return CameraSelector.Builder().apply {
            requireLensFacing(
                (CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceCameraController)?.cameraId
                    ?: CameraSelector.LENS_FACING_BACK
            )
        }.build()
    }

    // Keeps only cameras whose Camera2 LENS_FACING characteristic reports an external lens.
    private fun createExternalCameraSelector(): CameraSelector {
        val cameraFilter = CameraFilter { cameraInfoList ->
            cameraInfoList.filter { cameraInfo ->
                // 使用 Camera2CameraInfo 获取底层设备特性
                val camera2CameraInfo = Camera2CameraInfo.from(cameraInfo)
                val lensFacing =
                    camera2CameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_FACING)
                lensFacing == CameraCharacteristics.LENS_FACING_EXTERNAL
            }
        }
        return CameraSelector.Builder()
            .addCameraFilter(cameraFilter)
            .build()
    }

    // Among back cameras this picks the one with the shortest first listed focal length. With
    // lenses of 4.3 and 2.2, the 2.2 one wins. A camera without focal-length data takes the
    // current minimum, so it is never preferred.
    private fun createMainCameraSelector(): CameraSelector {
        val cameraFilter = CameraFilter { cameraInfoList ->
            // 过滤出焦距最短的后置相机
            var minFocalLength = 10000f
            var selected: CameraInfo? = null
            for (cameraInfo in cameraInfoList) {
                val focalLength = Camera2CameraInfo.from(cameraInfo)
                    .getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    ?.get(0) ?: minFocalLength
                if (focalLength < minFocalLength) {
                    selected = cameraInfo
                    minFocalLength = focalLength
                }
            }
            listOf(selected)
        }
        return CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .addCameraFilter(cameraFilter) // 添加过滤器
            .build()
    }


    // torchEnabled changes only when a camera exists to take the call, but torchRequested always
    // records the wish so ON_RESUME can re-apply it.
    override fun enableTorch(torch: Boolean) {
        camera?.cameraControl?.enableTorch(torch)?.also { torchEnabled = torch }
        torchRequested = torch
    }

    // Returns false while no camera is bound.
    override fun hasFlashUnit(): Boolean {
        return camera?.cameraInfo?.hasFlashUnit() ?: false
    }

    // The value goes straight to setLinearZoom, which CameraX expects in the range 0 to 1; the
    // call does nothing without a camera.
    @Synchronized
    override fun lineZoomTo(linearZoom: Float) {
        camera?.cameraControl?.setLinearZoom(linearZoom)
    }

    // Analysis is switched off first so that frames arriving during teardown are closed at once.
    // The coroutines are cancelled before the use cases are unbound.
    override fun release() {
        isAnalyze = false
        lightSensorManager?.stopListening()
        beepManager.close()
        scope.cancel()
        stopCamera()
    }

    // stopCamera clears camera, which lets the guard in startCamera pass.
    override fun restartCamera() {
        stopCamera()
        startCamera()
    }

    // The call is skipped when compensation is unsupported; otherwise the index goes through
    // unchanged, and CameraX checks it against exposureState.exposureCompensationRange.
    fun setExposureCompensationIndex(value: Int) {
        camera?.apply {
            val exposureState = cameraInfo.exposureState
            if (!exposureState.isExposureCompensationSupported) return
            val step = exposureState.exposureCompensationStep
            cameraControl.setExposureCompensationIndex(value)
        }
    }

    // This threshold has no effect in preview mode, where no sensor exists.
    override fun setBrightLightLux(lightLux: Float) {
        lightSensorManager?.highThreshold = lightLux
    }

    override fun setDarkLightLux(lightLux: Float) {
        lightSensorManager?.lowThreshold = lightLux
    }

    // Startup stops early in four cases: the owner is destroyed, a DeviceScannerController has
    // autoScannerMode off, previewView is not set, or a camera is already bound. onStart fires
    // right away, before the asynchronous bind has finished.
    override fun startCamera() {
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        if ((CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceScannerController)?.autoScannerMode == false) {
            return
        }
        val prev = previewView ?: return
        if (camera != null) return
        cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture?.addListener({
            setupCamera(prev)
        }, ContextCompat.getMainExecutor(context))
        CyviniaManager.scanInterceptor.execute(ScanInterceptor.onStart, this)
    }

    // get() blocks until the provider is ready, and unbindAll releases every use case bound
    // through it. camera is cleared in finally even on error, and onStop always fires.
    override fun stopCamera() {
        try {
            cameraProviderFuture?.get()?.unbindAll()
        } catch (e: Exception) {
            Log.e(TAG, "StopCamera in error.", e)
        } finally {
            camera = null
        }
        CyviniaManager.scanInterceptor.execute(ScanInterceptor.onStop, this)
    }

    // Clamps the ratio to the camera's range: with a range of 1 to 8, 10 becomes 8 and 0.5 becomes
    // 1. Nothing happens before zoomState has a value.
    override fun zoomTo(ratio: Float) {
        camera?.apply {
            val startZoom = cameraInfo.zoomState.value ?: return
            val maxZoom = startZoom.maxZoomRatio
            val minZoom = startZoom.minZoomRatio
            cameraControl.setZoomRatio(
                ratio.coerceAtMost(maxZoom).coerceAtLeast(minZoom)
            )
        }
    }


    // Integer division happens before the multiply. For a 1080x2400 portrait screen, 1080/2400 is
    // 0.45, which selects 16:9, giving 16*(1080/9) = 1920 and a size of 1080x1920. For a width of
    // 1000 at 4:3, 1000/3 = 333, giving 1332.
    private fun computeTargetSize(width: Int, height: Int): Size {
        return if (width < height) {
            if (width.toFloat() / height > 0.7) {
                val targetWidth = width
                val targetHeight = 4 * (width / 3)
                Size(targetWidth, targetHeight)
            } else {
                val targetWidth = width
                val targetHeight = 16 * (width / 9)
                Size(targetWidth, targetHeight)
            }
        } else {
            if (height.toFloat() / width > 0.7) {
                val targetWidth = 4 * (height / 3)
                val targetHeight = height
                Size(targetWidth, targetHeight)
            } else {
                val targetWidth = 16 * (height / 9)
                val targetHeight = height
                Size(targetWidth, targetHeight)
            }
        }
    }

    // 分发分析结果
    private suspend fun dispatchScanResult(result: ScanResult) {
        // A true result turns isAnalyze off, so analyzeImage closes later frames on arrival.
        if (onScanResult(result)) {
            isAnalyze = false
        }
    }

    // Set only in synchronized mode and cleared in the coroutine's finally block.
    private var imageInFlight = false
    // Called on the single-thread executor from setupCamera. Each image is closed either right
    // here or in the coroutine's finally block, which frees the ImageAnalysis buffer.
    fun analyzeImage(image: ImageProxy) {
        if (!isAnalyze || analyzer == null || imageInFlight || paused) {
            image.close()
            return
        }

        if (isSynchronized) {
            // 将图像锁定，后续的图像将被丢弃
            imageInFlight = true
        }

        // ATOMIC start makes the block begin even if the scope was already cancelled, so the
        // finally block that closes the image still runs.
        scope.launch(analysisDispatcher, start = CoroutineStart.ATOMIC) {
            try {
                // While no frame has been requested, each frame ends here and is closed by
                // finally.
                if (isOneTimeKeyFrameMode && frameRequested) {
                    return@launch
                }
                Log.d(TAG, "launch in: ${Thread.currentThread().name}")
                frameRequested = true
                runCatching {
                    // After 3000 ms the result becomes null and the After interceptor is skipped.
                    // Cancellation only takes effect at suspension points inside
                    // analyze.
                    val result = withTimeoutOrNull(3000) {
                        analyzer?.analyze(image)
                    }
                    (result?.let { CyviniaManager.analyzeInterceptor.execute(AnalyzeInterceptor.After, it) } as? ScanResult)?.let {
                        // The onResult interceptor, the beep and onScanResult run on the main
                        // thread. The image stays open until this block returns.
                        withContext(Dispatchers.Main) {
                            CyviniaManager.analyzeInterceptor.execute(
                                AnalyzeInterceptor.onResult, it
                            )
                            handleScanResult(it)
                        }
                    }
                }.onFailure {
                    // Errors from the analyzer or from interceptors are only logged, and the image
                    // is still closed.
                    Log.e(TAG, "image closed in error.", it)
                }
            } finally {
                image.close()
                // 解除图像锁定，后续的图像可以继续分析
                imageInFlight = false
            }
        }
    }
    // Toggled only by the Pause and Resume actions.
    private var paused = false

    /**
     * 识别完成，处理回调
     */
    private suspend fun handleScanResult(result: ScanResult) {
        // Checks again because analysis may have been switched off while this frame was in flight,
        // for example by an earlier result.
        if (!isAnalyze) return
        // An empty text gets no beep but is still dispatched.
        if (result.text.isNotEmpty()) {
            beepManager.playBeepSoundAndVibrate()
        }
        dispatchScanResult(result)
    }

    private var torchRequested = false

    /**
     * 绑定相机用例
     */
    private fun bindUseCases(
        cameraProvider: ProcessCameraProvider,
        cameraSelector: CameraSelector,
        preview: Preview,
        imageAnalyzer: ImageAnalysis
    ) {
        // unbindAll clears leftover bindings before binding again. Only OperationCanceledException
        // is caught; in that case camera keeps its old value and onCameraStart is not called.
        try {
            // 在绑定新用例前取消所有可能残留的绑定
            cameraProvider.unbindAll()

            // 绑定新用例到生命周期
            val camera = cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                preview,
                imageAnalyzer
            )
            this.camera = camera
            // Runs after camera is assigned, so the callback can already use zoom, torch or
            // exposureState.
            onCameraStart(this)
        } catch (e: CameraControl.OperationCanceledException) {
            Log.e(TAG, "CameraPreview: Use case binding failed.", e)
        }
    }

    /**
     * 初始化相机，可重复调用以便重置相机
     */
    private fun setupCamera(previewView: PreviewView) {
        // Runs from the future's listener, so get() returns without blocking; the !! depends on
        // startCamera having set the future.
        val cameraProvider = this.cameraProviderFuture!!.get()

        val cameraSelector = createCameraSelector()

        // 获取显示区域
        val displayMetrics = DisplayMetrics()
        // With no display attached the metrics stay at zero, and chooseAspectRatio computes 0/0,
        // which is NaN; both comparisons are then false, so it picks 16:9.
        previewView.display?.getRealMetrics(displayMetrics)
        val ratio = chooseAspectRatio(displayMetrics.widthPixels, displayMetrics.heightPixels)

        val rotation = previewView.display?.rotation ?: Surface.ROTATION_0

        val previewBuilder = Preview.Builder()
        // With the PDA plugin installed, 4:3 is forced whatever the screen shape.
        if (CyviniaManager.hasPlugin(PDAPlugin.KEY)) {
            previewBuilder.setTargetAspectRatio(AspectRatio.RATIO_4_3)
        } else {
            previewBuilder.setTargetAspectRatio(ratio)
        }
        previewBuilder.setTargetRotation(rotation)

        // 构建预览用例
        val preview = previewBuilder.build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        previewView.controller?.isTapToFocusEnabled = true


        // 构建图像分析用例
        val analysisBuilder = ImageAnalysis.Builder()
        // While the executor thread is busy, newer frames replace waiting ones instead of piling
        // up in a queue.
        analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        val scanPlugin = Scan.Plugin
        val scanConfig = (CyviniaManager.config.plugins[scanPlugin.key] as Scan?
            ?: throw IllegalStateException("Plugin $scanPlugin is not installed. Consider using `install(${scanPlugin.key})` in manager config first.")).config
        // areaRectRatio 0.8 gives 600x800, 0.6 gives 900x1600, and 0.5 gives 1080x1920.
        analysisBuilder.setTargetResolution(
            when {
                scanConfig.areaRectRatio >= 0.7f -> Size(
                    600,
                    800
                )

                scanConfig.areaRectRatio >= 0.55f -> Size(
                    900,
                    1600
                )

                else -> Size(1080, 1920)
            }
        )
        // Uses the format the analyzer needs; an analyzer assigned later only takes effect at the
        // next setup.
        analyzer?.apply {
            analysisBuilder.setOutputImageFormat(this.outputImageFormat)
        }
        analysisBuilder.setTargetRotation(rotation)

        val imageAnalyzer = analysisBuilder.build()

        // Each setup creates a fresh single-thread executor for frame delivery.
        imageAnalyzer.setAnalyzer(
            Executors.newSingleThreadExecutor()
        ) { image ->
            analyzeImage(image)
        }

        bindUseCases(cameraProvider, cameraSelector, preview, imageAnalyzer)
    }

    /**
     * 选择最接近屏幕的宽高比
     */
    private fun chooseAspectRatio(width: Int, height: Int): Int {
        // A 1080x2400 screen gives 2.22, which is 0.44 from 16:9 and 0.89 from 4:3, so 16:9 wins;
        // a 1536x2048 screen gives exactly 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)

        return if (abs(previewRatio - RATIO_4_3) <= abs(previewRatio - RATIO_16_9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * 触发自动对焦
     * @param cancelInterval 自动取消间隔（秒）
     */
    private fun triggerAutoFocus(cancelInterval: Long) {
        // Meters the centre of a normalised 1x1 surface for autofocus only, and auto-cancels after
        // cancelInterval seconds.
        val point = SurfaceOrientedMeteringPointFactory(1f, 1f).createPoint(0.5f, 0.5f)
        val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
            .setAutoCancelDuration(cancelInterval, TimeUnit.SECONDS).build()

        try {
            // Does nothing without a camera; the focus result arrives on the main executor.
            camera?.cameraControl?.startFocusAndMetering(action)
                ?.let { future: ListenableFuture<FocusMeteringResult> ->
                    future.addListener({
                        onFocusResult(future)
                    }, ContextCompat.getMainExecutor(context))
                }
        } catch (e: CameraInfoUnavailableException) {
            Log.e(TAG, "ERROR: cannot access camera.")
        }
    }

    /**
     * 处理对焦结果
     */
    private fun onFocusResult(future: ListenableFuture<FocusMeteringResult>) {
        try {
            // The future is already complete here. A failed or cancelled focus is logged, and
            // onFocusSuccessful is not called.
            val result = future.get()
            val success = result.isFocusSuccessful

            onFocusSuccessful(success)
        } catch (e: Exception) {
            Log.e(TAG, "Focus ERROR.")
        }
    }

    // Calls the hidden isControlInUse method by reflection, so any reflection failure propagates
    // to the caller.
    private fun isCameraControlInUse(control: Camera2CameraControlImpl): Boolean {
        val method = control.javaClass.getDeclaredMethod("isControlInUse")
        method.isAccessible = true
        return method.invoke(control) as Boolean
    }

    // Only the first configuration in a process takes effect. Later instances get
    // IllegalStateException, which is logged and ignored, so the camera limiter from the first
    // instance remains.
    private fun configureCameraX() {
        try {
            val config = CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setAvailableCamerasLimiter(createCameraSelector())
                .build()

            ProcessCameraProvider.configureInstance(config)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "CameraX 已经配置，跳过重复配置", e)
        }
    }

    companion object {
        fun noOp() {}

        private const val TAG = "CyviniaCameraScan"

        /**
         * 扫描动作监听任务，新实例创建时取消旧任务
         */
        private var scanJob: Job? = null

        /**
         * These reference ratios are compared in chooseAspectRatio.
         */
        private const val RATIO_4_3 = 4.0 / 3.0
        private const val RATIO_16_9 = 16.0 / 9.0
    }
}
