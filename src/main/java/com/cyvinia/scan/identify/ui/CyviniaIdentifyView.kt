/*
 * A camera scan view that switches between a tracing decode mode and an identify mode. Setup
 * inflates the layout, reads the Scan plugin config, positions the tip text and wires the two nav
 * buttons. Switching into identify mode recolours the nav items, changes the scan mode and,
 * through the wrapped config callbacks, swaps the analyzer and forces the torch on. Progress and
 * unclear-frame callbacks from CyviniaIdentifier write the shared fields progress, weakInfoText
 * and the show flags, and refreshProcessView copies them to the UI on the main thread. Notice
 * toasts are re-evaluated on each toggle, each mode change and each emission of two
 * DeviceParamsHelper flows.
 */
package com.cyvinia.scan.identify.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.cyvinia.core.identify.IdentityType
import com.cyvinia.scan.analyzer.Analyzer
import com.cyvinia.scan.decode.analyzer.CyviniaAnalyzer
import com.cyvinia.scan.identify.analyzer.IdentifyAnalyzer
import com.cyvinia.scan.identify.plugin.Identify
import com.cyvinia.scan.identify.utils.CyviniaIdentifier
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.plugin.PDADeviceInfo
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.hasPlugin
import com.cyvinia.scan.manager.utils.Device
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.DeviceUtils
import com.cyvinia.scan.manager.utils.LocalStr
import com.cyvinia.scan.plugin.Scan
import com.cyvinia.scan.qrcode.analyzer.MLQRCodeAnalyzer
import com.cyvinia.scan.ui.BaseCyviniaScanView
import com.cyvinia.scan.ui.cofig.ScanViewConfig
import com.cyvinia.scan.ui.common.ScanMode
import com.cyvinia.scan.ui.util.getDensity
import com.cyvinia.scan.ui.util.getFullDisplayWH

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

/**
 * 识别-扫码View
 *
 */
open class CyviniaIdentifyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseCyviniaScanView(
    context, attrs
) {
    private val scanConfig: Scan.Config
    private var isIdentifyMode = false
    private var isTorchEnabled = false
    private var identifyTorchEnabled = false
    private val identifyMoveTipTv: TextView
    private val identifyNavImage: ImageView
    private val identifyNavTv: TextView
    private val traceNavImage: ImageView
    private val traceNavTv: TextView
    private val identifyNavContainer: RelativeLayout
    private val traceNavContainer: RelativeLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.identify_scan_scaffold_view, this)

        // 初始化识别模式的AI扫描插件，及相关参数
        val scan = CyviniaManager.config.plugins[Scan.Plugin.key] as Scan?
            ?: throw IllegalStateException(
                "Plugin ${Scan.Plugin} is not installed. Consider using `install(${Scan.Plugin.key})` in manager config first."
            )
        // Kept so initView can size the scan box from the plugin's ratios; a missing Scan plugin
        // throws above, before any child view is looked up.
        scanConfig = scan.config

        // 初始化“识别模式”扫码View
        // 设置识别模式按钮
        traceNavContainer = findViewById(R.id.rl_trace_nav)
        identifyNavContainer = findViewById(R.id.rl_identify_nav)

        traceNavImage = findViewById(R.id.trace_iv)
        traceNavTv = findViewById(R.id.trace_tv)

        identifyNavImage = findViewById(R.id.identify_iv)
        identifyNavTv = findViewById(R.id.identify_tv)

        identifyMoveTipTv = findViewById(R.id.identify_move_tip)

        // initView runs before initIdentify, and both run before the property initializers
        // declared further down, since Kotlin runs initializers and init blocks in declaration
        // order.
        initView()
        initIdentify()

        // Each emission of either flow re-runs showNoticeToast, which chooses the toast from the
        // current mode rather than from the emitted value.
        coroutineScope.launch(Dispatchers.Main) {
            DeviceParamsHelper.identifyUnsupported.collect {
                showNoticeToast()
            }
        }
        coroutineScope.launch(Dispatchers.Main) {
            DeviceParamsHelper.deviceIsAdaptive.collect {
                showNoticeToast()
            }
        }
    }

    private fun initView() {
        // 根据配置参数，获取计算扫描框宽度
        val scanRatio = scanConfig.areaRectRatio
        val verticalOffsetRatio = scanConfig.verticalOffsetRatio
        val displayWH = getFullDisplayWH(context)
        val scale = getDensity(context)
        // The box is square, and both sides come from the display width: a ratio of 0.6 on a
        // 1080-wide display gives 648x648.
        val scanWH = Size(
            (scanRatio * displayWH[0]).toInt(),
            (scanRatio * displayWH[0]).toInt()
        )
        val verticalOffset = verticalOffsetRatio * displayWH[1]
        // Sets the vertical position of the box's lower edge. For example, an offset ratio of 0.3
        // on a height of 2340 gives 702, plus half of 648 gives 1026.
        val top = verticalOffset + (scanWH.height / 2f)

        // WDP01设备调整底部栏样式
        if (DeviceUtils.getDeviceType() == Device.WDP01) {
            val scanContainerView = findViewById<LinearLayout>(R.id.bottom_bar)
            val params = FrameLayout.LayoutParams(
                scanContainerView.layoutParams.width, scanContainerView.layoutParams.height
            ).apply {
                gravity = Gravity.BOTTOM
                bottomMargin = (35 * scale).toInt()
            }
            scanContainerView.layoutParams = params
        }

        // 识别提示
        identifyMoveTipTv.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // Places the tip 40dp below that edge, adding 0.5 before truncation: with a density of
            // 3, 1026 + 120.5 = 1146.5, which becomes 1146.
            topMargin = (top + (40 * scale + 0.5f)).toInt()
        }
        if (isIdentifyMode && showWeakInfoText) {
            visibility = VISIBLE
        }

        traceNavContainer.setOnClickListener {
            toggleIdentify(false)
        }
        identifyNavContainer.setOnClickListener {
            // Identify mode needs the Identify plugin; without it, a toast appears and the mode
            // stays unchanged.
            if (CyviniaManager.hasPlugin(Identify.Plugin.key).not()) {
                Toast.makeText(
                    context, LocalStr.i_not_install_identify_plugin, Toast.LENGTH_SHORT
                ).show();
                return@setOnClickListener
            }

            if (CyviniaManager.hasPlugin(PDAPlugin.KEY)) {
                // With the PDA plugin installed, identify is allowed only when enableIdentify is
                // true. A failed cast gives null, which also blocks it.
                val info = CyviniaManager.config.plugins[PDAPlugin.KEY] as? PDADeviceInfo
                if (info?.enableIdentify != true) {
                    Toast.makeText(
                        context, LocalStr.p_identify_only_for_phone, Toast.LENGTH_SHORT
                    ).show();
                    return@setOnClickListener
                }
            }

            toggleIdentify(true)
        }
    }

    fun showNoticeToast() {
        // Both notices are hidden first, so at most one shows. The unsupported notice wins only
        // when decoding itself is still supported; otherwise the device-adaptation check decides.
        if (isIdentifyMode) {
            CyviniaManager.hideToast(Msg.deviceNotAdaptiveMsg)
            CyviniaManager.hideToast(Msg.identifyUnsupportedMsg)
            if (CyviniaIdentifier.identifyUnsupported() && !DeviceParamsHelper.decodeUnsupported) {
                CyviniaManager.showToast(Msg.identifyUnsupportedMsg)
            } else if (!CyviniaIdentifier.checkDeviceAdaptive()) {
                CyviniaManager.showToast(Msg.deviceNotAdaptiveMsg)
            }
        } else {
            CyviniaManager.hideToast(Msg.deviceNotAdaptiveMsg)
            CyviniaManager.hideToast(Msg.identifyUnsupportedMsg)
        }
        invalidate()
    }

    /**
     * The progress shown on the identify progress bar, in percent, updated by both the progress
     * callback and the unclear-frame pulse.
     */
    private var progress = 0
    /**
     * The previous value reported by the progress callback, used to tell repeated zeros apart from
     * a single one.
     */
    private var lastProgress = 0
    private var weakInfoText = LocalStr.i_indistinct
    private var showWeakInfoText = false
    private var showWeakInfoProgress = false
    /**
     * The amount added to progress for 500 ms when an unclear frame arrives.
     */
    private val weakInfoPerFrameProgress = 12

    /**
     * 刷新识别过程的UI
     */
    fun refreshProcessView() {
        // Posted to Main because callers include coroutines on Dispatchers.IO, and views may only
        // be touched on the main thread.
        coroutineScope.launch(Dispatchers.Main) {
            identifyMoveTipTv.text = weakInfoText
            setIdentifyProgress(progress)
            if (isIdentifyMode && showWeakInfoText) {
                identifyMoveTipTv.visibility = VISIBLE
            } else {
                identifyMoveTipTv.visibility = GONE
            }
            invalidate()
        }
    }

    /**
     * 初始化识别
     */
    private fun initIdentify() {
        // Passed to CyviniaIdentifier and also used below to run the unclear-frame pulse off the
        // main thread.
        val identifyScope = CoroutineScope(Dispatchers.IO)

        CyviniaIdentifier.setCoroutineScope(identifyScope)
        // 识别进度监听
        CyviniaIdentifier.setOnProgress {
            // Converts a 0..1 fraction to a percent, rounding up: 0.314 gives 32.
            val p = ceil(it * 100).toInt()
            // A zero is ignored only when the previous report was also zero and a pulse is
            // running. So 30, 0 sets progress to 0, but a pulsed 12 followed by 0, 0 keeps the 12
            // until the pulse ends.
            if (p != 0 || lastProgress != 0 || !showWeakInfoProgress) {
                progress = p
            }
            lastProgress = p
            refreshProcessView()
        }

        // 识别超时
        CyviniaIdentifier.onTimeOut = {
            weakInfoText = LocalStr.i_identify_timeout
            showWeakInfoStr(1500)
        }

        // 不清晰
        CyviniaIdentifier.onGetWeakInfoFrame = {
            weakInfoText = when (it) {
                IdentityType.TOO_CLOSE -> LocalStr.i_too_close
                IdentityType.TOO_FAR -> LocalStr.i_too_far
                IdentityType.TOO_CLEAR -> LocalStr.i_too_clear
                else -> LocalStr.i_indistinct
            }

            identifyScope.launch {
                if (showWeakInfoProgress) {
                    return@launch
                }
                showWeakInfoProgress = true
                progress += weakInfoPerFrameProgress
                refreshProcessView()

                delay(500)
                progress -= weakInfoPerFrameProgress
                refreshProcessView()

                // If the pulse returns progress to 0, it is shown as 1 for the remaining 500 ms.
                if (progress == 0) {
                    progress = 1
                }
                refreshProcessView()
                delay(500)
                showWeakInfoProgress = false
                refreshProcessView()
            }
            showWeakInfoStr()
        }
    }

    /**
     * Shows the current weakInfoText for the given time. A call made while the text is already
     * showing does nothing, so a 1500 ms timeout message arriving during a 500 ms unclear-frame
     * message is only visible for what remains of that 500 ms.
     */
    private fun showWeakInfoStr(time: Long = 500) {
        coroutineScope.launch {
            if (!showWeakInfoText) {
                showWeakInfoText = true
                refreshProcessView()
                delay(time)
                showWeakInfoText = false
                refreshProcessView()
            }
        }
    }

    /**
     * 开关识别模式，影响AI扫码插件的扫码模式，及分析器
     */
    protected fun toggleIdentify(isIdentify: Boolean) {
        // Resets the identifier on every call, even when the mode stays the same. Colours and scan
        // mode change only on an actual switch.
        CyviniaIdentifier.reset()
        if (isIdentifyMode != isIdentify) {
            isIdentifyMode = isIdentify
            val primaryColor = Color.WHITE
            val innerColor = ContextCompat.getColor(context, com.cyvinia.scan.ui.view.R.color.scan_primary)

            if (isIdentifyMode) {
                // The active item takes scan_primary and the inactive one takes white. The else
                // branch mirrors this.
                traceNavImage.setColorFilter(primaryColor)
                traceNavTv.setTextColor(primaryColor)
                identifyNavImage.setColorFilter(innerColor)
                identifyNavTv.setTextColor(innerColor)

                changeScanMode(ScanMode.Identify)
            } else {
                traceNavImage.setColorFilter(innerColor)
                traceNavTv.setTextColor(innerColor)

                identifyNavImage.setColorFilter(primaryColor)
                identifyNavTv.setTextColor(primaryColor)
                changeScanMode(ScanMode.CyviNia)
            }
            invalidate()
        }
        // Runs even without a switch, so pressing the current mode's button shows its notices
        // again.
        showNoticeToast()
    }

    override fun setScanConfig(config: ScanViewConfig) {
        // 切换为识别模式，则重新开启闪光灯，即使当前已打开闪光灯，也强制刷新闪光灯；
        // 否则，恢复开灯状态
        val onChanged = config.onScanModeChanged
        // The caller's callback is captured first and invoked last, so the wrapper adds torch and
        // analyzer handling without replacing the caller's own handling.
        config.onScanModeChanged = { mode ->
            if (mode == ScanMode.Identify) {
                // Entering identify mode always turns the torch on, whatever state it was in
                // before.
                identifyTorchEnabled = true
                enableTorch(identifyTorchEnabled)
            } else {
                enableTorch(isTorchEnabled)
            }

            val analyzer: Analyzer = when (mode) {
                ScanMode.QRCode -> MLQRCodeAnalyzer
                ScanMode.CyviNia -> CyviniaAnalyzer
                ScanMode.Identify -> IdentifyAnalyzer
            }
            setAnalyzer(analyzer)
            showNoticeToast()
            onChanged.invoke(mode)
        }
        // The torch state set outside identify mode is the one restored on leaving it.
        val onTorch = config.onTorchEnabled
        config.onTorchEnabled = { torch ->
            if (scanMode != ScanMode.Identify) {
                isTorchEnabled = torch
            }
            onTorch.invoke(torch)
        }
        // The wrappers have to be in place before the base class receives the config, so that it
        // invokes them.
        super.setScanConfig(config)
    }
}
