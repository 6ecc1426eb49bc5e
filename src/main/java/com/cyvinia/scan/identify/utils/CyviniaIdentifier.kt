/*
 * Turns a stream of per-frame identify results into one verdict per code. handleResult records
 * REAL and FAKE frames as true and false in a shared list, passes weak frames to a callback, and
 * returns true once enough agreeing frames exist, setting isFake. A background loop, started when
 * the object is first used, drops the oldest result after each quiet 5-second window and clears
 * everything on timeout, while a Resume lifecycle hook calls reset. Progress is reported as the
 * list size measured against FAKE_SAMPLE_COUNT.
 */
package com.cyvinia.scan.identify.utils

import com.cyvinia.core.identify.IdentifyResult
import com.cyvinia.core.identify.IdentityType
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.interceptor.LifecycleInterceptor
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ######################################################
 * desc   : 鉴伪逻辑，处理识别结果，然后返回结果是否是鉴伪过了.
 * ######################################################
 */
object CyviniaIdentifier {
    /**
     * Set once two or more results disagree; it raises the frames needed to 10 until reset clears
     * it.
     */
    private var fakeMode = false // 是否是 皆真、皆伪以外的 需要加量校验
    internal var isFake: Boolean? = null // 是否是假的结果
        private set
    var onGetWeakInfoFrame: ((IdentityType) -> Unit)? = null // 弱信息切入的帧回调
    var onTimeOut: (() -> Unit)? = null // 超时的回调
    private var progressCallback: ((Float) -> Unit)? = null // 进度回调

    private const val RESULT_WINDOW_MS = 5000 // 单位时间窗 毫秒. 每隔这个移除一个 result
    private const val TIMEOUT_MS = 10000 // 超时时长
    private const val MIN_SAMPLE_COUNT = 2 // 皆真时，最少需要的帧数
    private const val REAL_SAMPLE_COUNT = 5 // 非皆真时，最少需要的帧数
    private const val FAKE_SAMPLE_COUNT = 10 // 存在非皆真、皆伪结果，启动模式后，最少需要的帧数
    private var lastResultTime = System.currentTimeMillis() // 最近一次有标记时的时间
    private var lastCodeTime = System.currentTimeMillis() // 最近一次扫到识别码时间code
    private var lastCode: String = "" // 最近一次扫到的识别码code
    /**
     * The init coroutines launch on the scope held when the object is first touched, so
     * setCoroutineScope does not move them.
     */
    private var coroutineScope = CoroutineScope(Dispatchers.IO)
    private val results = mutableListOf<Boolean>() //识别结果。true 表示真，false表示伪

    init {
        // 持续的识别监听和计时
        coroutineScope.launch(Dispatchers.IO) {
            delay(200)
            while (true) {
                // 到窗口期时会回收最早的结果
                if ((System.currentTimeMillis() - lastResultTime) >= RESULT_WINDOW_MS && results.isNotEmpty()) {
                    lastResultTime = System.currentTimeMillis()
                    synchronized(results) { results.removeFirstOrNull() }
                    notifyProgress()
                }

                // 超时未扫描到新的code时，全部清空、清空code，并回调
                if ((System.currentTimeMillis() - lastCodeTime) > TIMEOUT_MS && lastCode.isNotEmpty()
                ) {
                    synchronized(results) { results.clear() }
                    lastCode = ""
                    lastCodeTime = System.currentTimeMillis()
                    notifyProgress(0f)
                    onTimeOut?.invoke()
                }
                delay(200)
            }
        }

        // 生命周期恢复时重置
        coroutineScope.launch {
            CyviniaManager.lifecycleInterceptor.intercept(LifecycleInterceptor.Resume) {
                reset()
                this
            }
        }
    }

    /** 设备是否兼容自适应算法 */
    fun checkDeviceAdaptive() = DeviceParamsHelper.deviceIsAdaptive.value

    /** 是否支持鉴伪功能  true:不支持  false:支持 */
    fun identifyUnsupported() = DeviceParamsHelper.identifyUnsupported.value

    fun setCoroutineScope(scope: CoroutineScope) {
        coroutineScope = scope
    }

    fun setOnProgress(onProgress: (Float) -> Unit) {
        progressCallback = onProgress
    }

    /** 真伪鉴定，返回true 表示最终结果了 */
    internal suspend fun handleResult(identifyResult: IdentifyResult): Boolean {
        val code = identifyResult.code
        // A new code, or any code after a verdict has blanked lastCode, clears the list and
        // fakeMode.
        if (code != lastCode) reset()
        lastCode = code

        if (identifyResult.result == IdentityType.FAKE) {
            lastResultTime = System.currentTimeMillis()
            synchronized(results) { results.add(false) }
            delay(100) //给个短暂的缓冲时间，避免闪动的那种
        }
        if (identifyResult.result == IdentityType.REAL) {
            lastResultTime = System.currentTimeMillis()
            synchronized(results) { results.add(true) }
            delay(100) //给个短暂的缓冲时间，避免闪动的那种
        }

        // 这个帧信息较弱，走帧回调
        if (identifyResult.result == IdentityType.IMAGE_BLURRY || identifyResult.result == IdentityType.TOO_FAR || identifyResult.result == IdentityType.TOO_CLOSE || identifyResult.result == IdentityType.TOO_CLEAR) {
            onGetWeakInfoFrame?.invoke(identifyResult.result)
            delay(100)
        }

        // 1、识别结果列表中有至少模棱两可的结果，就要多收集几帧进来
        val validTrue = synchronized(results) { results.all { it } }
        val validFalse = synchronized(results) { results.none { it } }
        // Example: [true, false] is neither all true nor all false and has size 2, so fakeMode
        // turns on.
        if (fakeMode == false && !validTrue && !validFalse && results.size > 1) {
            fakeMode = true
        }

        // 2、结果不一致或帧数不足时，继续收集
        val useResultCount = if (fakeMode) FAKE_SAMPLE_COUNT else if (!validTrue) REAL_SAMPLE_COUNT else MIN_SAMPLE_COUNT
        val condition1 = validTrue || validFalse
        val condition2 = results.size >= useResultCount
        if (!condition1 || !condition2) {

            // Caps the list: at 10 the oldest is dropped before the next add, so mixed entries
            // slide out until the last 10 agree.
            synchronized(results) { if (results.size >= 10) results.removeFirst() }
            notifyProgress()
            return false
        }

        // 3.1 最终结果就定了
        isFake = validFalse
        synchronized(results) { results.clear() }
        lastCode = ""

        // 3.2 最后结果需要有过渡
        notifyProgress(1f)
        delay(200)
        return true
    }

    /** 重置这些内部缓存属性 */
    fun reset() {
        synchronized(results) { results.clear() }
        fakeMode = false
        lastCodeTime = System.currentTimeMillis()
        notifyProgress(0f)
    }

    /** 进度回调 */
    fun notifyProgress(progress: Float? = null) {
        // Default progress is size / 9, so 9 results give 1.0; a verdict sends exactly 1.
        progressCallback?.invoke(progress ?: (results.size / (FAKE_SAMPLE_COUNT - 1f)))
    }
}
