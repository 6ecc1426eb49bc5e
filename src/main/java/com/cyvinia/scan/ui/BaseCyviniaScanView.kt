/*
 * Hosts a barcode scanning screen: it inflates a scaffold layout, shows either a CameraX preview
 * or a UVC camera surface, and lays out the tip text, mode button, torch and UVC switch around the
 * finder frame. Callers must call bindLifecycleOwner before startCamera, which copies the
 * ScanViewConfig into fields, installs the scan mode hook and picks the active CameraScan through
 * setCameraScan. Collectors started in init react to UVC enable and connect changes, toasts, zoom
 * ratio, interceptor actions and orientation. Results from either camera go to tcpOutput first and
 * then to config.onResult. The shared coroutine scope is cancelled when the bound lifecycle is
 * destroyed.
 */
package com.cyvinia.scan.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.internal.ContextUtils
import com.serenegiant.widget.AspectRatioSurfaceView
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.analyzer.Analyzer
import com.cyvinia.scan.camera.CameraScan
import com.cyvinia.scan.camera.UVCCameraScan
import com.cyvinia.scan.camera.CyviniaCameraScan
import com.cyvinia.scan.decode.analyzer.CyviniaAnalyzer
import com.cyvinia.scan.decode.plugin.Decode
import com.cyvinia.scan.decode.utils.NetworkOutputManager
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.plugin.DeviceCameraController
import com.cyvinia.scan.manager.plugin.DeviceScannerController
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.QRCodePlugin
import com.cyvinia.scan.manager.plugin.UVCCameraController
import com.cyvinia.scan.manager.plugin.UVCDeviceController
import com.cyvinia.scan.manager.plugin.hasPlugin
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import com.cyvinia.scan.manager.utils.Device
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.DeviceUtils
import com.cyvinia.scan.manager.utils.LocalStr
import com.cyvinia.scan.manager.utils.OrientationHelper
import com.cyvinia.scan.model.ScanResult
import com.cyvinia.scan.plugin.Scan
import com.cyvinia.scan.plugin.ScanUVC
import com.cyvinia.scan.plugin.currentUVCCameraController
import com.cyvinia.scan.ui.cofig.ScanViewConfig
import com.cyvinia.scan.ui.common.ScanFinderView
import com.cyvinia.scan.ui.common.ScanMode
import com.cyvinia.scan.ui.common.SingleDialog
import com.cyvinia.scan.ui.common.SnackBarView
import com.cyvinia.scan.ui.util.getDp
import com.cyvinia.scan.ui.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses can assign onChangeScanMode and onTorchEnabled, but startCamera overwrites both, so
 * values set earlier are replaced.
 */
open class BaseCyviniaScanView constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Set from config.scanMode in startCamera and later by changeScanMode or the mode button;
     * outside code can read it but not assign it.
     */
    var scanMode: ScanMode = ScanMode.CyviNia
        private set
    protected var onChangeScanMode: () -> Unit = {}
    protected var onTorchEnabled: (Boolean) -> Unit = {}
    /**
     * Kept here so the flag can be reapplied to whichever CameraScan becomes active in
     * startCamera.
     */
    private var isAnalyze = true

    private var currentAnalyzer: Analyzer = CyviniaAnalyzer
    /**
     * Null until startCamera or setAnalyzer runs; setAnalyzer treats null as a changed format and
     * restarts the built-in camera.
     */
    private var outputImageFormat: Int? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Points at the scan that is currently active, either cyviniaCameraScan or uvcCameraScan;
     * while null, torch, zoom and analysis calls made through ?. do nothing.
     */
    private var cameraScan: CameraScan? = null
    private var isTorchEnabled = false
    internal var isUVCMode = false
    internal var showMask: Boolean = false
    /**
     * Pixel bounds of the finder frame reported by scanFinderView; both stay 0 until its first
     * report, so the first initView places everything near the top.
     */
    private var viewFinderTop = 0
    private var viewFinderBottom = 0
    /**
     * Replaced only by positive values from DeviceParamsHelper.zoomRatio, and only after a camera
     * scan is active.
     */
    private var deviceZoom = DeviceParamsHelper.defaultDeviceZoom
    private val cameraPermissionMsg: Msg by lazy { CameraPermissionMsgProvider(context)() }
    /**
     * Uses a safe cast, so this is null when the PDA plugin is missing or is not a
     * DeviceScannerController.
     */
    internal val plugin: DeviceScannerController? =
        CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceScannerController
    /**
     * Only a snapshot taken at construction; later changes arrive through the OrientationCollector
     * started in init.
     */
    internal var currentOrientation = OrientationHelper.currentOrientation.value
    private val isN60 = DeviceUtils.getDeviceType() == Device.N60
    /**
     * Created on demand by initUvcCameraScan and reused afterwards.
     */
    private var uvcCameraScan: UVCCameraScan? = null
    /**
     * Lazy, and it dereferences lifecycleOwner with !!, so the first access, including one from
     * setAnalyzer, throws unless bindLifecycleOwner was called first.
     */
    internal val cyviniaCameraScan by lazy {
        CyviniaCameraScan(
            context,
            lifecycleOwner!!,
            onCameraStart = {
                initView()
                if (plugin != null && showMask) {
                    zoomTo(deviceZoom)
                }
            },
            onScanResult = { result: ScanResult ->
                tcpOutput(result)
                config.onResult(result)
            },
        )
    }
    /**
     * These view fields are all assigned in init from the inflated scaffold layout.
     */
    private var titleText: TextView
    private var backIBtn: ImageButton
    private var torchIBtn: ImageButton

    private var cubeSwitchBtn: ImageButton
    var topActionContainer: LinearLayout
    var topActionContainerLeft: LinearLayout

    private var scanTipText: TextView
    private var tvUVCName: TextView
    protected var changeScanModeBtn: Button
    private var headContainer: LinearLayout
    private var scanConfig: Scan.Config
    private var scanPreview: PreviewView
    private var uvcScanPreview: View? = null
    internal var scanFinderView: ScanFinderView
    private var scanInfoContainer: LinearLayout
    internal var snackBarView: SnackBarView

    private var scanInfoFocusText: TextView?
    internal var scanInfoLightText: TextView
    private val tcpDialog by lazy { TcpDialogFactory(context, this)() }
    internal var scanModeText: TextView

    private var showPermissionTip = true
    /**
     * Holds builder defaults until setScanConfig replaces it.
     */
    private var config = ScanViewConfig.Builder().build()
    /**
     * Collectors run on Dispatchers.Default, so the ones below switch to Main before they touch
     * views.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.Default)

    init {
        val inflate = LayoutInflater.from(context)
        // Inflates into this view itself, so the findViewById calls below resolve against the
        // scaffold layout.
        inflate.inflate(R.layout.base_scan_scaffold_view, this)

        val scanPlugin = Scan.Plugin
        // Construction fails with IllegalStateException when the Scan plugin is not installed in
        // the manager config.
        scanConfig = (CyviniaManager.config.plugins[scanPlugin.key] as Scan?
            ?: throw IllegalStateException("Plugin $scanPlugin is not installed. Consider using `install(${scanPlugin.key})` in manager config first.")).config

        titleText = findViewById(R.id.tv_title)
        backIBtn = findViewById(R.id.ib_back)
        torchIBtn = findViewById(R.id.ib_scan_torch)
        cubeSwitchBtn = findViewById(R.id.ib_cube_switch)

        topActionContainer = findViewById(R.id.topActionContainer)
        topActionContainerLeft = findViewById(R.id.topActionContainerLeft)
        scanPreview = findViewById(R.id.pv_scan)
        // Only with a UVC camera controller is the container emptied and given a new
        // AspectRatioSurfaceView; otherwise uvcScanPreview stays null and every UVC preview step
        // is skipped.
        if (CyviniaManager.hasUVCCameraCtl) {
            val uvcScanContainer = findViewById<FrameLayout>(R.id.uvc_pre_view_container)!!.apply {
                visibility = VISIBLE
                removeAllViews()
            }
            uvcScanPreview = AspectRatioSurfaceView(context).also { uvcScanContainer.addView(it) }
        }
        scanTipText = findViewById(R.id.tv_scan_tip)
        tvUVCName = findViewById(R.id.tv_uvc_name)

        headContainer = findViewById(R.id.ll_head_container)

        scanFinderView = findViewById(R.id.sfv_scan_finder)
        scanInfoContainer = findViewById(R.id.ll_scan_info_container)
        snackBarView = findViewById(R.id.snack_bar_view)
        scanModeText = findViewById(R.id.tv_scan_mode_tip)
        scanInfoFocusText = findViewById<TextView>(R.id.tv_scan_info_focus)
        scanInfoLightText = findViewById(R.id.tv_scan_info_light)
        changeScanModeBtn = findViewById(R.id.btn_change_scan_mode)

        // Whenever the finder frame moves, the tip, mode button and info container are
        // repositioned through initView.
        scanFinderView.onVFLocationChange = { top, bottom ->
            viewFinderTop = top
            viewFinderBottom = bottom
            initView()
        }
        initView()
        // Each emitted UVC enable value updates isUVCMode and switches the active camera scan on
        // the main thread.
        coroutineScope.launch {
            CyviniaManager.isUvcEnable.collect {
                isUVCMode = it
                withContext(Dispatchers.Main) { setCameraScan() }
            }
        }

        // A UVC device connecting or disconnecting changes whether the cube switch button is
        // shown.
        coroutineScope.launch {
            CyviniaManager.uvcDeviceConnected.collect {
                withContext(Dispatchers.Main) { initTopActionView() }
            }
        }

        coroutineScope.launch {
            CyviniaManager.toastList.collect(SnackBarDataCollector(this@BaseCyviniaScanView))
        }

        coroutineScope.launch {
            DeviceParamsHelper.zoomRatio.collect {
                // Values of 0 or less are ignored. In QRCode mode a new ratio such as 2.0 is
                // stored but not applied, so the camera keeps its QR zoom until onChangeScanMode
                // reads deviceZoom on the next mode change.
                if (it > 0F && cameraScan != null) {
                    deviceZoom = it
                    if (scanMode !== ScanMode.QRCode) {
                        cameraScan?.zoomTo(deviceZoom)
                    }
                }
            }
        }

        coroutineScope.launch {
            CyviniaManager.scanInterceptor.actionChannel.collect(ScanMaskCollector(this@BaseCyviniaScanView))
        }
        coroutineScope.launch {
            OrientationHelper.currentOrientation.collect(OrientationCollector(this@BaseCyviniaScanView))
        }
    }

    /**
     * While the TCP dialog is open, results are not forwarded; NetworkOutputManager decides
     * through its callback whether the dialog should open.
     */
    private fun tcpOutput(result: ScanResult) {
        if (tcpDialog.isShowing) {
            return
        }
        NetworkOutputManager.handleTcpOutput(result.text) { isShowDialog -> if (isShowDialog) showAlertDialog() }
    }

    internal var countdownJob: Job? = null

    /**
     * Opens the dialog and counts down once per second. With an interval of 2500 ms the button
     * shows 2.5S, 1.5S and 0.5S, then the interval reaches -500, the loop ends and the dialog
     * closes after about three seconds; an interval of 0 or less closes it at once.
     */
    private fun showAlertDialog() {
        tcpDialog.show()
        var interval = NetworkOutputManager.interval
        tcpDialog.setBtnText("${LocalStr.d_continue_scan}${interval / 1000.0}S")

        countdownJob?.cancel() // 取消之前的任务（如果有的话）
        // Runs on Main because it updates and dismisses the dialog; cancelling the old job first
        // keeps two countdowns from closing the same dialog.
        countdownJob = coroutineScope.launch(Dispatchers.Main) {
            while (interval > 0) {
                tcpDialog.setBtnText("${LocalStr.d_continue_scan}${interval / 1000.0}S")
                delay(1000L)
                interval -= 1000L
            }
            tcpDialog.dismiss()
        }
    }

    /**
     * Recomputes every position that depends on the finder bounds and the installed plugins; it
     * runs at construction, on finder moves and on each built-in camera start.
     */
    private fun initView() {
        val plugin: DeviceCameraController? =
            CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceCameraController
        // Without a DeviceCameraController the preview is not rotated.
        val rotation = plugin?.rotation ?: 0f
        scanPreview.rotation = rotation
        headContainer.updateLayoutParams<LayoutParams> {
            topMargin = BarUtils.getStatusBarHeight()
        }
        val codeName = (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.codeName ?: LocalStr.d_cyvinia
        scanTipText.updateLayoutParams<LayoutParams> {
            // The tip sits getDp(50f) above the top of the finder frame.
            topMargin = (viewFinderTop - getDp(50f)).toInt()
        }
        scanTipText.text = when (scanMode) {
            ScanMode.QRCode -> LocalStr.d_scan_qr
            ScanMode.CyviNia -> "${LocalStr.d_scan_code}$codeName"
            ScanMode.Identify -> "${LocalStr.d_scan_code}$codeName"
        }

        // Devices with the PDA plugin hide the tip.
        scanTipText.visibility = if (!CyviniaManager.hasPlugin(PDAPlugin.KEY)) {
            VISIBLE
        } else {
            GONE
        }

        if (CyviniaManager.hasUVCCameraCtl) {
            tvUVCName.updateLayoutParams<LayoutParams> {
                // Puts the UVC name just below the tip using the tip's current measured height;
                // the name shows only when it is not blank and UVC mode is active.
                topMargin = (viewFinderTop - getDp(50f) + scanTipText.height).toInt()
            }
            val name = (CyviniaManager.currentUVCCameraController() as? UVCDeviceController)?.name ?: ""
            tvUVCName.text = name
            tvUVCName.visibility = if (name.isNotBlank() && isUVCMode) {
                VISIBLE
            } else {
                GONE
            }
        }

        // The mode button and its click handler exist only when the QR code plugin is installed.
        if (CyviniaManager.hasPlugin(QRCodePlugin.KEY)) {
            changeScanModeBtn.apply {
                minHeight = 0
                ResourcesCompat.getDrawable(resources, R.drawable.change_scan_mode_btn_bgc, null)?.apply {
                    // Drawable alpha runs from 0 to 255, so 51 gives a background at about one
                    // fifth opacity.
                    alpha = 51
                }?.let { background = it }
                updateLayoutParams<LayoutParams> {
                    topMargin = (viewFinderBottom + getDp(25f)).toInt()
                }
                visibility = VISIBLE
                text = when (scanMode) {
                    ScanMode.QRCode -> "${LocalStr.d_switch_scan}$codeName"
                    ScanMode.CyviNia -> LocalStr.d_switch_qr
                    ScanMode.Identify -> ""
                }
                setOnClickListener {
                    // Toggles between QRCode and CyviNia. Identify never leaves Identify through
                    // this button.
                    scanMode = when (scanMode) {
                        ScanMode.QRCode -> {
                            ScanMode.CyviNia
                        }

                        ScanMode.CyviNia -> {
                            ScanMode.QRCode
                        }

                        else -> ScanMode.Identify
                    }
                    // Applies the new mode's texts and runs the onChangeScanMode hook, which stays
                    // empty until startCamera installs it.
                    changeScanMode(scanMode)
                }
            }
        }

        // The info container covers exactly the vertical span of the finder frame.
        scanInfoContainer.updateLayoutParams<LayoutParams> {
            height = viewFinderBottom - viewFinderTop
            topMargin = viewFinderTop
        }
        torchIBtn.setOnClickListener { enableTorch(!isTorchEnabled) }

        // Without the PDA plugin the host Activity is locked to portrait; nothing happens if no
        // Activity is found.
        if (!CyviniaManager.hasPlugin(PDAPlugin.KEY)) {
            context.findActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        scanPreview.scaleType = if (CyviniaManager.hasPlugin(PDAPlugin.KEY)) {
            PreviewView.ScaleType.FIT_CENTER
        } else {
            PreviewView.ScaleType.FILL_CENTER
        }

        // Offset is ratio times height minus half the height, so a ratio of 0.5 gives 0. With
        // height 2000 and ratio 0.4 it is 800 - 1000 = -200, moving views up 200 px.
        viewTreeObserver.addOnGlobalLayoutListener {
            val screenHeight = height.toFloat()
            val scanPlugin = Scan.Plugin
            val verticalBiasOffsetRatio =
                (CyviniaManager.config.plugins[scanPlugin.key] as Scan?
                    ?: throw IllegalStateException("Plugin $scanPlugin is not installed. Consider using `install(${scanPlugin.key})` in manager config first.")).config.verticalOffsetRatio
            val verticalBiasOffset = verticalBiasOffsetRatio * screenHeight - screenHeight.div(2F)
            val rotation = (CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceCameraController)?.rotation
            // A rotation of 90 shifts the preview vertically; with no DeviceCameraController the
            // same offset goes to translationX, and only if previewOffsetEnable is set; any other
            // rotation leaves the preview untranslated.
            if (rotation == 90F) {
                scanPreview.translationY = verticalBiasOffset
            } else if (rotation == null) {
                val previewOffsetEnable =
                    (CyviniaManager.config.plugins[scanPlugin.key] as Scan?
                        ?: throw IllegalStateException("Plugin $scanPlugin is not installed. Consider using `install(${scanPlugin.key})` in manager config first.")).config.previewOffsetEnable
                scanPreview.translationX = if (previewOffsetEnable) {
                    verticalBiasOffset
                } else {
                    0F
                }
            }

            // COMPATIBLE mode makes PreviewView draw through a TextureView, which respects the
            // rotation and translation applied above.
            scanPreview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

            // The UVC surface and the mode text get the vertical offset whatever the rotation is.
            uvcScanPreview?.translationY = verticalBiasOffset
            scanModeText.translationY = verticalBiasOffset
        }

        initTopActionView()
    }

    /**
     * When showBack is false the back button is left unchanged; the listener simply forwards to
     * onBack.
     */
    private fun initView(title: String, showBack: Boolean, onBack: () -> Unit, showTorch: Boolean) {
        titleText.text = title
        if (showBack) {
            backIBtn.visibility = VISIBLE
            backIBtn.setOnClickListener {
                onBack()
            }
        }
    }

    private fun initTopActionView() {
        val camera = (CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceCameraController)
        // hasFlash defaults to true when no DeviceCameraController is installed, so only the
        // config and UVC mode can then hide the torch.
        val hasFlash = camera?.hasFlash ?: true
        val showTorch = config.showTorch && !isUVCMode && hasFlash
        torchIBtn.visibility = if (showTorch) VISIBLE else GONE
        // Reapplies the stored torch state so that a newly active camera matches the button.
        if (showTorch) {
            cameraScan?.enableTorch(isTorchEnabled)
        }
        cubeSwitchBtn.setOnClickListener {
            (CyviniaManager.config.plugins[ScanUVC.Plugin.key] as ScanUVC?)?.toggleUVC()
        }
        // The cube switch appears only when a UVC device is connected and it is not embedded; its
        // icon reflects the current mode.
        val embedUVC =
            if (CyviniaManager.hasUVCCameraCtl) CyviniaManager.currentUVCCameraController()?.embedUVC ?: false else false
        cubeSwitchBtn.visibility =
            if (CyviniaManager.uvcDeviceConnected.value && !embedUVC) VISIBLE else GONE
        cubeSwitchBtn.setImageResource(
            if (isUVCMode) R.mipmap.ic_cube_enable else R.mipmap.ic_cube_disable
        )
    }

    /**
     * Shows the permission toast when the camera permission is missing and Android says no
     * rationale should be shown, which is the case before the first request or after a permanent
     * denial; otherwise it hides the toast. getActivity with !! throws if no Activity backs the
     * context.
     */
    private fun checkPermission() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    ContextUtils.getActivity(context)!!,
                    Manifest.permission.CAMERA
                )
            ) {
                CyviniaManager.showToast(cameraPermissionMsg)
            } else {
                CyviniaManager.hideToast(cameraPermissionMsg)
            }
        } else {
            CyviniaManager.hideToast(cameraPermissionMsg)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // showPermissionTip is true until startCamera copies it from the config, so the check can
        // run before the camera starts.
        if (visibility == VISIBLE) {
            if (showPermissionTip) {
                checkPermission()
                invalidate()
            }
        }
    }

    /**
     * Only stores the config; most fields take effect on the next startCamera, while showTorch is
     * read again in initTopActionView and onResult is read when each result arrives.
     */
    open fun setScanConfig(config: ScanViewConfig) {
        this.config = config
    }

    @InternalCyviniaAPI
    fun setIdentifyProgress(identifyProgress: Int) {
        scanFinderView.setIdentifyProgress(identifyProgress)
        invalidate()
    }

    /**
     * 闪光灯处理
     */
    @InternalCyviniaAPI
    fun enableTorch(torch: Boolean) {
        isTorchEnabled = torch

        cameraScan?.enableTorch(torch)

        if (isTorchEnabled) {
            torchIBtn.setColorFilter(ContextCompat.getColor(context, R.color.scan_primary))
        } else {
            torchIBtn.setColorFilter(Color.WHITE)
        }
        onTorchEnabled(torch)
        invalidate()
    }

    /**
     * 设置默认分析器
     */
    @InternalCyviniaAPI
    fun setAnalyzer(analyzer: Analyzer) {
        val oldOutputImageFormat = outputImageFormat
        val newOutputImageFormat = analyzer.outputImageFormat
        val isOutputImageFormatChanged =
            oldOutputImageFormat == null || oldOutputImageFormat != newOutputImageFormat
        outputImageFormat = analyzer.outputImageFormat
        cyviniaCameraScan.analyzer = analyzer
        uvcCameraScan?.analyzer = analyzer
        currentAnalyzer = analyzer
        if (isOutputImageFormatChanged) {
            cyviniaCameraScan.restartCamera()
        }
    }

    private fun zoomTo(zoomRatio: Float) {
        cameraScan?.zoomTo(zoomRatio)
    }

    /**
     * Updates the button visibility and texts for the new mode, then runs onChangeScanMode. Once
     * startCamera has installed it, that hook syncs the finder, notifies the interceptor and the
     * config, and zooms to 1.2 for QRCode or to deviceZoom otherwise.
     */
    open fun changeScanMode(scanMode: ScanMode) {
        val codeName = (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.codeName ?: LocalStr.d_cyvinia

        this.scanMode = scanMode
        when (this.scanMode) {
            ScanMode.QRCode, ScanMode.CyviNia -> {
                if (CyviniaManager.hasPlugin(QRCodePlugin.KEY)) {
                    changeScanModeBtn.visibility = VISIBLE
                }
            }

            ScanMode.Identify -> {
                changeScanModeBtn.visibility = GONE
            }
        }
        changeScanModeBtn.text = when (this.scanMode) {
            ScanMode.QRCode -> "${LocalStr.d_switch_scan}$codeName"
            ScanMode.CyviNia -> LocalStr.d_switch_qr
            ScanMode.Identify -> ""
        }
        scanTipText.text = when (this.scanMode) {
            ScanMode.QRCode -> LocalStr.d_scan_qr
            ScanMode.CyviNia -> "${LocalStr.d_scan_code}$codeName"
            ScanMode.Identify -> "${LocalStr.d_scan_code}$codeName"
        }
        onChangeScanMode()
        invalidate()
    }

    /**
     * Also stored in the field, so a camera scan activated later receives the same flag in
     * startCamera.
     */
    fun setIsAnalyze(isAnalyze: Boolean) {
        this.isAnalyze = isAnalyze
        cameraScan?.isAnalyze = isAnalyze
    }

    /**
     * Must run before startCamera and before anything touches cyviniaCameraScan. Each call adds
     * another observer, and the observer tears down the view when the lifecycle is destroyed.
     */
    fun bindLifecycleOwner(owner: LifecycleOwner) {
        this.lifecycleOwner = owner
        this.lifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                this@BaseCyviniaScanView.onDestroy()
            }
        })
    }

    private fun onDestroy() {
        // Cancelling the shared scope stops every collector launched in init and startCamera, as
        // well as any dialog countdown.
        coroutineScope.cancel()
        scanFinderView.release()
    }

    /**
     * Throws IllegalStateException if no lifecycle owner is bound. The config is copied into
     * fields before the mode hook is installed, and the analysisAction collector is launched last;
     * each call launches another collector on the same channel.
     */
    open fun startCamera() {
        if (lifecycleOwner == null) {
            throw IllegalStateException("lifecycleOwner not bind")
        }
        scanMode = config.scanMode
        showPermissionTip = config.showPermissionTip
        onTorchEnabled = config.onTorchEnabled
        this.outputImageFormat = currentAnalyzer.outputImageFormat
        scanFinderView.changeScanMode(scanMode)

        initView(config.title, config.showBack, config.onBack, config.showTorch)
        onChangeScanMode = {
            scanFinderView.changeScanMode(scanMode)
            CyviniaManager.scanInterceptor.execute(ScanInterceptor.onScanModeChange, scanMode.name)
            config.onScanModeChanged(scanMode)
            val zoom = if (scanMode === ScanMode.QRCode) {
                1.2f
            } else {
                deviceZoom
            }
            zoomTo(zoom)
        }

        // On N60 devices the UVC scan is not created here; it is created only when UVC mode is
        // selected.
        if (CyviniaManager.hasUVCCameraCtl && !isN60) {
            initUvcCameraScan()
        }
        setCameraScan()
        cameraScan?.isAnalyze = isAnalyze
        coroutineScope.launch {
            config.analysisAction.receiveAsFlow().collect {
                cameraScan?.isAnalyze = it
            }
        }
    }

    /**
     * Chooses the camera path from isUVCMode; the UVC enable collector also calls it later on the
     * main thread.
     */
    private fun setCameraScan() {
        if (isUVCMode) {
            uvcCameraScan()
        } else {
            cyviniaCameraScan()
        }
    }

    /**
     * Shows the CameraX preview, configures the scan, stops any UVC scan and then starts the
     * built-in camera before making it the active one. The light text becomes visible on the first
     * sensor event and its enabled state follows the darkness flag.
     */
    private fun cyviniaCameraScan() {
        scanPreview.visibility = VISIBLE
        uvcScanPreview?.visibility = GONE
        cyviniaCameraScan.run {
            previewView = scanPreview
            isOneTimeKeyFrameMode = false
            isSynchronized = config.isSynchronized
            onLightSensorEvent = { isDark, _ ->
                scanInfoLightText.isEnabled = isDark
                scanInfoLightText.visibility = VISIBLE
            }
            analyzer = currentAnalyzer
        }
        uvcCameraScan?.stopCamera()
        cyviniaCameraScan.startCamera()
        cameraScan = cyviniaCameraScan
    }

    /**
     * Does nothing if the UVC scan already exists; its result callback mirrors the built-in one,
     * and on its camera callback it zooms to 1.2 for QRCode or to deviceZoom otherwise.
     */
    private fun initUvcCameraScan() {
        if (uvcCameraScan == null) {
            uvcCameraScan = UVCCameraScan(
                context,
                lifecycleOwner!!,
                onCameraScanCallback = {
                    zoomTo(if (scanMode === ScanMode.QRCode) 1.2f else deviceZoom)
                },
                onAnalyzerResult = { result: ScanResult ->
                    tcpOutput(result)
                    config.onResult(result)
                }
            )
        }
    }

    /**
     * Uses the first installed plugin that implements UVCCameraController and throws if there is
     * none. The surface gets that controller's preview aspect ratio and fills the parent centred;
     * the built-in camera is stopped before the UVC camera starts.
     */
    private fun uvcCameraScan() {
        initUvcCameraScan()
        scanPreview.visibility = GONE
        uvcScanPreview?.visibility = VISIBLE
        uvcCameraScan?.run {
            val uvcController = CyviniaManager.config.plugins.values
                .filterIsInstance<UVCCameraController>()
                .firstOrNull()
                ?: throw IllegalStateException("The controller[${UVCCameraController::class.java.name}] is not impl in any installed device plugin. Please check that correct plugin are installed.")
            val previewSize = uvcController.uvcPreviewSize
            val width = previewSize.width
            val height = previewSize.height
            (uvcScanPreview as? AspectRatioSurfaceView)?.apply {
                setAspectRatio(width, height)
                layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                    gravity = Gravity.CENTER
                }
            }

            // previewView is null when the UVC preview is not an AspectRatioSurfaceView, for
            // example when no UVC camera controller was found at construction.
            previewView = when (uvcScanPreview) {
                is AspectRatioSurfaceView -> uvcScanPreview as AspectRatioSurfaceView
                else -> null
            }
            isOneTimeKeyFrameMode = false
            isSynchronized = config.isSynchronized
            analyzer = currentAnalyzer
            cyviniaCameraScan.stopCamera()
            startCamera()
        }

        cameraScan = uvcCameraScan
    }

    // Walks the ContextWrapper chain to find the hosting Activity.
    private fun Context.findActivity(): Activity? {
        // Unwraps ContextWrapper layers recursively and returns null if the chain ends without an
        // Activity.
        return when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.findActivity()
            else -> null
        }
    }
}
