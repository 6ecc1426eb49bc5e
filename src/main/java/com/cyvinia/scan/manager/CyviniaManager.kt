/*
 * A singleton entry point holding the credentials, the shared plugin config, the interceptors and
 * the StateFlows for toasts, authorization and UVC state. Either init overload rejects blank
 * credentials before applying the block and installing plugins. config() reapplies and reinstalls
 * without checking credentials. Lifecycle observation happens only after bindLifeCycleOwner finds
 * a global context. release() clears toasts, releases Releasable plugins and resets the install
 * state, so a later init or config installs again.
 */
package com.cyvinia.scan.manager

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.annotations.CyviniaDsl
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.plugin.PDADeviceController
import com.cyvinia.scan.manager.plugin.Releasable
import com.cyvinia.scan.manager.plugin.UVCCameraController
import com.cyvinia.scan.manager.plugin.interceptor.AnalyzeInterceptor
import com.cyvinia.scan.manager.plugin.interceptor.LifecycleInterceptor
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.MetaDataHelper
import com.cyvinia.scan.manager.utils.globalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@CyviniaDsl
object CyviniaManager {

    var appId = ""
        private set
    var appKey = ""
        private set

    /**
     * Shared by the toast hide timers and by the collectors that onScannerResult starts, so that
     * work runs on the Default dispatcher.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    private val _toastList = MutableStateFlow(listOf<Msg>())
    @InternalCyviniaAPI
    val toastList: StateFlow<List<Msg>> = _toastList.asStateFlow()

    /**
     * Starts as null, so observers can tell a not-yet-set state apart from true or false.
     */
    @InternalCyviniaAPI
    val _isAuth = MutableStateFlow<Boolean?>(null)
    val isAuth =_isAuth.asStateFlow()

    @InternalCyviniaAPI
    val _hasLoadRemoteAuth = MutableStateFlow(false)

    val hasLoadRemoteAuth = _hasLoadRemoteAuth.asStateFlow()

    @InternalCyviniaAPI
    val _isUvcEnable = MutableStateFlow(false)

    val isUvcEnable = _isUvcEnable.asStateFlow()

    var uvcDeviceName:String? = null

    @InternalCyviniaAPI
    val _uvcDeviceConnected = MutableStateFlow(false)

    val uvcDeviceConnected = _uvcDeviceConnected.asStateFlow()

    /**
     * 特殊设备适配(暂时只有uvc和pda)
     */
    fun isSpecialDevice(): Boolean {
        // Any PDADeviceController plugin returns true at once; otherwise the answer falls back to
        // the current UVC flag.
        config.plugins.forEach {
            if (it.value is PDADeviceController)
                return true
        }
        return isUvcEnable.value
    }

    val hasUVCCameraCtl: Boolean
        get() = config.plugins.filter {
            it.value is UVCCameraController
        }.isNotEmpty()

    val config = CyviniaManagerConfig()

    @InternalCyviniaAPI
    val lifecycleInterceptor = LifecycleInterceptor()

    @InternalCyviniaAPI
    val scanInterceptor = ScanInterceptor()

    @InternalCyviniaAPI
    val analyzeInterceptor = AnalyzeInterceptor()

    /**
     * 展示Toast，非固定的Toast在显示时长结束后自动隐藏
     */
    @InternalCyviniaAPI
    fun showToast(msg: Msg) {
        // Matching is by equality, so a message already shown is neither added again nor given a
        // second timer.
        if (!_toastList.value.contains(msg)) {
            _toastList.value += msg
            if (msg.fixed) return
            coroutineScope.launch {
                // For example, a duration of 2000 removes the message about 2 s later. If it was
                // already hidden, the removal changes nothing.
                delay(msg.duration)
                //UI隐藏Toast
                hideToast(msg)
            }
        }
    }

    /**
     * 隐藏指定Toast
     */
    @InternalCyviniaAPI
    fun hideToast(msg: Msg) {
        _toastList.value -= msg
    }

    /**
     * 初始化WecodeManager
     */
    @JvmStatic
    fun init(context: Context, block: CyviniaManagerConfig.() -> Unit = {}) {
        appId = MetaDataHelper.readAppId(context)
        appKey = MetaDataHelper.readAppKey(context)
        // Both fields are assigned before this check, so blank values stay stored even though the
        // exception stops installation.
        if (appId.isBlank() || appKey.isBlank())
            throw IllegalArgumentException("AppId and appKey can not be blank.")
        config.apply(block).installAll()
    }

    /**
     * 使用传入的认证参数初始化WecodeManager，不读取元数据中的认证参数
     */
    @JvmStatic
    fun init(appId: String, appKey: String, block: CyviniaManagerConfig.() -> Unit = {}) {
        // Checked before assignment, so a rejected call leaves the earlier credentials in place.
        if (appId.isBlank() || appKey.isBlank())
            throw IllegalArgumentException("AppId and appKey can not be blank.")
        this.appId = appId
        this.appKey = appKey
        config.apply(block).installAll()
    }

    /**
     * 镜头放大或缩小
     */
    @JvmStatic
    fun setZoomRatio(zoom: Float) {
        // Every manual zoom call also switches off enableRemoteZoomRatio before applying the
        // value.
        DeviceParamsHelper.enableRemoteZoomRatio = false
        DeviceParamsHelper.setZoomRatio(zoom)
    }

    /**
     * 快速配置方法
     */
    @JvmStatic
    fun config(block: CyviniaManagerConfig.() -> Unit = {}) {
        // Always the same config object, so each block adds to the settings from earlier calls
        // before installAll runs again.
        config.apply(block).apply {
            installAll()
        }
    }

    /**
     * 绑定生命周期
     *
     * 注意：不再需要时记得调用WecodeManager.unBindLifecycleOwner(owner)取消
     */
    @JvmStatic
    fun bindLifeCycleOwner(owner: LifecycleOwner) {
        val context = globalContext
        // With no global context, binding does nothing and no observer is attached.
        if (context != null) {
            lifecycleInterceptor.initLifecycleObserver(context)
            // checkNotNull throws IllegalStateException if initLifecycleObserver left the observer
            // null.
            owner.lifecycle.addObserver(checkNotNull(lifecycleInterceptor.lifecycleObserver))
        }
    }

    /**
     * 执行block逻辑并传入Context上下文对象
     */
    @InternalCyviniaAPI
    fun withContext(action: Context.() -> Unit) {
        val context = globalContext
        if (context != null) {
            action(context)
        }
    }

    /**
     * 取消生命周期回调
     */
    @JvmStatic
    fun unBindLifecycleOwner(owner: LifecycleOwner) {
        // Unbinding before any bind finds no observer and does nothing.
        lifecycleInterceptor.lifecycleObserver?.let {
            owner.lifecycle.removeObserver(it)
        }
    }

    /**
     * 扫码回调
     */
    @JvmStatic
    fun onScannerResult(onResult: (String) -> Unit) {
        // Each call launches another collector on the Default dispatcher, so two calls deliver
        // every Result to both callbacks off the main thread. Other actions are ignored.
        scanInterceptor.actionChannel.onEach {
            if (it is ScanInterceptor.ScanAction.Result) {
                onResult.invoke(it.text)
            }
        }.launchIn(coroutineScope)
    }

    /**
     * 释放扫码组件，释放后将无法扫码，如果需要重新扫码，二次初始化即可
     */
    @Deprecated(
        message = "No longer used, please use CyviniaManager.release()",
        replaceWith = ReplaceWith("release()")
    )
    @JvmStatic
    fun release(activity: ComponentActivity) {
        // The activity argument is ignored.
        release()
    }

    @JvmStatic
    fun release() {
        lifecycleInterceptor.release()
        _toastList.value = emptyList()
        // Only plugins implementing Releasable are released. resetPluginInstall afterwards lets
        // the next init or config install them again.
        config.plugins .forEach {
            if (it.value is Releasable)
            (it.value as Releasable).release()
        }
        config.resetPluginInstall()
    }

    /**
     * 已废弃，无需手动绑定Activity生命周期
     */
    @Deprecated(
        message = "No longer used, just remove it!",
    )
    /**
     * Does nothing, and the activity argument is ignored.
     */
    @JvmStatic
    fun bindLifecycle(activity: ComponentActivity) {
    }

}
