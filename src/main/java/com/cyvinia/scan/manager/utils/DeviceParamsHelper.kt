/*
 * Works out the scanning parameters for this device and publishes them as state flows: zoom ratio,
 * scale sequence, brightness, and flags for unsupported identification, unsupported decoding and
 * whether the device passed parameter identification. getDeviceParam runs under a mutex and
 * checks, in order, the local params set by configLocalParam, an in-memory cache keyed by device
 * tag, a cached COMMON entry, and finally a signed HTTP request whose encrypted body is decrypted
 * and parsed from a name-value list. Each stage passes what it found through updateConfig, which
 * rewrites the flows. Two coroutines started in init resolve the params again when UVC is toggled
 * or the LED mode changes. Network zoom and scale sequence are also saved to CyviniaDataStore and
 * used as seed values the next time the object is created.
 */
package com.cyvinia.scan.manager.utils

import android.os.Build
import android.util.Log
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.DeviceParams
import com.cyvinia.scan.manager.model.DeviceZoom
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.model.NameValueItem
import com.cyvinia.scan.manager.plugin.DeviceLedController
import com.cyvinia.scan.manager.plugin.ScaleMode
import com.cyvinia.scan.manager.utils.net.RespData
import com.cyvinia.scan.manager.utils.net.CyviniaHttpClient
import com.cyvinia.scan.manager.utils.net.sign
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kotlinx.serialization.modules.plus

@InternalCyviniaAPI
internal object DeviceParamsHelper {

    const val DEFAULT_QR_ZOOM = 1.2f

    /**
     * Joined to the client's base URL by buildUrl, together with the signed query parameters.
     */
    private const val GET_DEVICE_PARAM_URL =
        "/v1/phone/group/parameters/open/encryption/findByPhoneModelAndTenantCode"

    /**
     * CyviniaDataStore keys for the last network values; the sequence is stored as a comma-joined
     * string.
     */
    private const val KEY_OF_SCALE_SEQUENCE = "KEY_OF_SCALE_SEQUENCE"
    private const val KEY_OF_ZOOM_RATIO = "KEY_OF_ZOOM_RATIO"

    /**
     * Parses the decrypted list in getDeviceParam; the module starts from the builder's own
     * serializersModule and adds one contextual String serializer.
     */
    private val defaultJson = Json {
        serializersModule = serializersModule.plus(
            SerializersModule {
                //适配option值可能是字符串的情况
                contextual(
                    FlexibleValueSerializer(
                        String.serializer(),
                        Json {
                            ignoreUnknownKeys = true
                            isLenient = true
                        },
                    ),
                )
            },
        )
    }

    /**
     * Serves both as the cache key for shared fallback params and as the model name sent when
     * fetching them.
     */
    private const val DEFAULT_DEVICE_NAME = "COMMON"

    /**
     * Brand "X" with model "Y" gives "X-Y"; this is matched against DeviceZoom entries and, with
     * deviceLedTag appended, forms the cache key and the requested model.
     */
    private val deviceName = Build.BRAND + "-" + Build.MODEL

    /**
     * Appended to deviceName, so each LED setup gets its own cache entry and its own request.
     */
    internal var deviceLedTag: String = ""
        set(value) {
            field = value
        }

    /**
     * Keyed by device tag or DEFAULT_DEVICE_NAME; clearing it through configLocalParam(null) makes
     * the next lookup go back to the network.
     */
    internal val deviceParamMap = mutableMapOf<String, DeviceParams>()

    /**
     * Starts true until the first updateConfig; after that it is true only for non-null params
     * with identifyDeviceParamPass.
     */
    private val _deviceIsAdaptive = MutableStateFlow(true)
    val deviceIsAdaptive = _deviceIsAdaptive.asStateFlow()

    private val _identifyUnsupported = MutableStateFlow(false)
    val identifyUnsupported = _identifyUnsupported.asStateFlow()

    private var decodeUnsupportedValue = false

    /**
     * 是否不支持解码
     */
    val decodeUnsupported get() = decodeUnsupportedValue

    /**
     * Every updateConfig call comes through here, so the toast is shown or hidden again on each
     * resolution to match the flag.
     */
    private fun setDecodeUnsupported(value: Boolean) {
        decodeUnsupportedValue = value
        if (value) {
            CyviniaManager.showToast(Msg.decodeUnsupportedMsg)
        } else {
            CyviniaManager.hideToast(Msg.decodeUnsupportedMsg)
        }
    }

    /**
     * 默认亮度百分比
     */
    val defaultBrightnessPercent = 50

    /**
     * 缓存亮度百分比
     */
    val cacheBrightnessPercent get() = ConfigSaveHelper.getCacheBrightnessPercent()

    /**
     * Seeded once from the saved value; setBrightnessPercent changes only the flow and writes
     * nothing back to ConfigSaveHelper.
     */
    private val _brightnessPercent = MutableStateFlow(cacheBrightnessPercent)

    /**
     * 当前亮度百分比
     */
    val brightnessPercent = _brightnessPercent.asStateFlow()

    /**
     * 设置亮度百分比
     */
    fun setBrightnessPercent(percent: Int) {
        _brightnessPercent.value = percent
    }

    /**
     * When the user's saved config is enabled, remote zoom is ignored and the saved zoom stays;
     * otherwise updateConfig copies each resolved zoomRatio into _zoomRatio.
     */
    internal var enableRemoteZoomRatio = ConfigSaveHelper.enable.not()

    /**
     * Falls back to defaultDeviceZoom when nothing has been stored yet.
     */
    private val cacheNetZoomRatio: Float
        get() = CyviniaDataStore.getDataSync(KEY_OF_ZOOM_RATIO, defaultDeviceZoom)

    private fun setCacheNetZoomRatio(value: Float) {
        CyviniaDataStore.putData(KEY_OF_ZOOM_RATIO, value)
    }

    /**
     * 缩放
     */
    internal val _zoomRatio = MutableStateFlow(
        if (ConfigSaveHelper.enable) ConfigSaveHelper.getCacheSaveZoomRatio() else cacheNetZoomRatio,
    )
    val zoomRatio = _zoomRatio.asStateFlow()

    /**
     * 重新设置缩放比例
     */
    fun setZoomRatio(ratio: Float) {
        _zoomRatio.value = ratio
    }

    var enableRemoteScaleSequence = true

    /**
     * Example: " 1.5, x,2 ,0" gives [1.5, 2.0], because unparseable parts become 0f and zeros are
     * dropped; null or an empty string gives an empty array.
     */
    private fun toScaleSequence(sequence: String?) =
        sequence?.takeIf { it.isNotEmpty() }?.split(",")
            ?.map { it.trim().toFloatOrNull() ?: 0f }
            ?.filter { it != 0f }?.toFloatArray() ?: floatArrayOf()

    private val cacheScaleSequence: FloatArray
        get() = toScaleSequence(
            CyviniaDataStore.getDataSync(
                KEY_OF_SCALE_SEQUENCE,
                String(),
            ),
        )

    private val _scaleSequence = MutableStateFlow(cacheScaleSequence)

    /**
     * 变焦
     */
    val scaleSequence = _scaleSequence.asStateFlow()

    /**
     * [1.5, 2.0] is stored as "1.5,2.0", which toScaleSequence reads back unchanged.
     */
    private fun setCacheScaleSequence(value: FloatArray) {
        CyviniaDataStore.putData(KEY_OF_SCALE_SEQUENCE, value.joinToString(","))
    }

    /**
     * Lives as long as the object and is not cancelled anywhere here; both init collectors run on
     * it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * The init collector watches the instance that is present at init time; each emission resolves
     * the params again unless UVC is enabled.
     */
    var ledModeFlow = MutableStateFlow<DeviceLedController.LedMode?>(null)

    init {
        coroutineScope.launch {
            // Without UVC camera control, UVC state is not watched at all.
            if (CyviniaManager.hasUVCCameraCtl.not()) return@launch
            CyviniaManager.isUvcEnable.collect { enable ->
                if (enable) {
                    // UVC on: null clears the flags and sets adaptive to false, but leaves zoom
                    // and scale sequence as they were.
                    updateConfig(null)
                } else {
                    updateConfig(getDeviceParam())
                }
            }
        }
        coroutineScope.launch {
            ledModeFlow.collect {
                // While UVC is active, LED changes do not trigger a new lookup.
                if (CyviniaManager.isUvcEnable.value) return@collect
                updateConfig(getDeviceParam())
            }
        }
    }

    /**
     * Non-null params override every later lookup until this is called with null, which clears the
     * cache and resolves again.
     */
    suspend fun configLocalParam(localDeviceParams: DeviceParams?) {
        this.localParams = localDeviceParams
        if (localDeviceParams == null) {
            deviceParamMap.clear()
            updateConfig(getDeviceParam())
        } else {
            updateConfig(localDeviceParams)
        }
    }

    /**
     * 默认设备缩放比例
     */
    internal val internalDefaultDeviceZoom: Float
        get() {
            // Special devices without an ordinary camera use 1.0; otherwise the DeviceZoom entry
            // matching brand-model is used, or 2.2 if none matches.
            return if (CyviniaManager.isSpecialDevice() && DeviceUtils.ordinaryCamera().not()) {
                1.0f
            } else {
                DeviceZoom.values().firstOrNull { it.deviceName == deviceName }?.zoom ?: 2.2f
            }
        }

    /**
     * 默认设备缩放比例
     */
    val defaultDeviceZoom: Float
        get() {
            // The user's saved zoom takes precedence over the built-in device default.
            return if (ConfigSaveHelper.enable) {
                ConfigSaveHelper.getCacheSaveZoomRatio()
            } else {
                internalDefaultDeviceZoom
            }
        }

    /**
     * 获取默认缩放模式
     */
    val defaultScaleMode: ScaleMode
        get() = if (ConfigSaveHelper.enable) {
            ConfigSaveHelper.getCacheScaleMode()
        } else {
            ScaleMode.Normal
        }

    /**
     * Serializes lookups coming from both init collectors and from callers, so deviceParamMap is
     * not written concurrently.
     */
    suspend fun getDeviceParam(): DeviceParams? = mutex.withLock {
        return@withLock getDeviceParamInternal()
    }

    private val mutex = Mutex()

    private var localParams: DeviceParams? = null

    private suspend fun getDeviceParamInternal(): DeviceParams? {
        val localConfig = localParams
        if (localConfig != null) return localConfig
        val originDeviceName = deviceName + deviceLedTag
        val uvcDeviceName =
            if (CyviniaManager.isUvcEnable.value) CyviniaManager.uvcDeviceName else null

        // When UVC is enabled and has a device name, that name is used in place of the phone's
        // brand-model-LED tag.
        val tag = uvcDeviceName ?: originDeviceName
        val deviceParams = deviceParamMap[tag]

        // Publishes the cached entry, or null, before any network work, so a cache miss resets the
        // flags and marks the device not adaptive.
        updateConfig(deviceParams)

        // A cached entry that did not pass identification falls through instead of being returned.
        if (deviceParams != null && deviceParams.identifyDeviceParamPass) {
            return deviceParams
        }

        // Once COMMON is cached it is returned right away, so a device that did not pass is not
        // fetched again until the map is cleared.
        val commonParams = deviceParamMap[DEFAULT_DEVICE_NAME]

        if (commonParams != null) {
            return commonParams
        }

        val device = CyviniaHttpClient.getDeviceParam(tag)

        updateConfig(device)

        // Saved even when identification did not pass, so the device's own zoom and sequence carry
        // over to the next start.
        if (device != null) {
            setCacheNetZoomRatio(device.zoomRatio)
            setCacheScaleSequence(device.scaleSequence)
            deviceParamMap[tag] = device
        }

        if (device != null && device.identifyDeviceParamPass) {
            return device
        }

        val defaultParams = CyviniaHttpClient.getDeviceParam(DEFAULT_DEVICE_NAME)

        if (defaultParams != null) {
            // Device values win over shared ones; for example, a device zoom of 1.8 and a common
            // zoom of 2.2 give 1.8. An empty device sequence is still non-null and replaces the
            // common one.
            val configParams =
                defaultParams.copy(zoomRatio = device?.zoomRatio ?: defaultParams.zoomRatio)
                    .copy(
                        scaleSequence = device?.scaleSequence ?: defaultParams.scaleSequence,
                    )

            deviceParamMap[DEFAULT_DEVICE_NAME] = configParams
            return configParams
        }

        // Reached when both requests fail; the state flows still show whatever the device fetch
        // produced.
        return null
    }

    /**
     * Null resets both unsupported flags to false; zoom and sequence change only for non-null
     * params and only when their enable flags allow it.
     */
    private fun updateConfig(deviceParams: DeviceParams?) {
        setDecodeUnsupported(deviceParams?.decodeUnsupported ?: false)
        _identifyUnsupported.value = deviceParams?.identifyUnsupported ?: false
        _deviceIsAdaptive.value = deviceParams != null && deviceParams.identifyDeviceParamPass
        if (deviceParams != null) {
            if (enableRemoteZoomRatio) {
                _zoomRatio.value = deviceParams.zoomRatio
            }
            if (enableRemoteScaleSequence) {
                _scaleSequence.value = deviceParams.scaleSequence
            }
        }
    }

    private suspend fun CyviniaHttpClient.getDeviceParam(
        device: String,
    ): DeviceParams? {
        var umPerPxMin: Float? = null
        var focusFactor: Float? = null
        var focusFactorMax: Float? = null
        var scaleStd: Float? = null
        var scaleCoeffA = 0.25f
        var scaleCoeffB = 0.1f
        var scaleCoeffC = 0.15f
        var scaleCoeffD = 1f
        // Each default stays in place when the response has no matching name, so a missing
        // zoomRatio yields defaultDeviceZoom.
        var zoomRatio = defaultDeviceZoom
        var scaleSequence: FloatArray = floatArrayOf()
        var umPerPxClose: Float? = null
        var umPerPxFar: Float? = null
        var identifyUnsupported = false
        var decodeUnsupported = false
        try {

            val params = mutableMapOf<String, String>()
            params["model"] = device
            //sdk类型
            params["sdkType"] = "0"

            // The signature is computed from the map while it holds only model and sdkType, before
            // appId and sign are added.
            params["sign"] = params.sign("YOUR_APP_ID", SIGN_APP_KEY)
            params["appId"] = "YOUR_APP_ID"
            val url = buildUrl(GET_DEVICE_PARAM_URL, params)

            val respData = client.get(url).body<RespData<String>>()

            val data = respData.data
            // A blank or missing payload counts as no params for this model.
            if (data.isNullOrBlank()) {
                return null
            }
            val dec = Encryptor.decrypt(data)

            val paramsList =
                defaultJson.decodeFromString(ListSerializer(NameValueItem.serializer()), dec)

            // Unknown names are skipped; a bad number in a toFloat or toInt field throws and lands
            // in the catch, so the whole result becomes null, while focusFactorMax uses
            // toFloatOrNull and just becomes null.
            paramsList.forEach {
                when (it.name) {
                    "decodeUnsupported" -> {
                        decodeUnsupported = it.value.toInt() == 1
                    }

                    "scaleStd" -> {
                        scaleStd = it.value.toFloat()
                    }

                    "umPerPxFar" -> {
                        umPerPxFar = it.value.toFloat()
                    }

                    "umPerPxMin" -> {
                        umPerPxMin = it.value.toFloat()
                    }

                    "a" -> {
                        scaleCoeffA = it.value.toFloat()
                    }

                    "b" -> {
                        scaleCoeffB = it.value.toFloat()
                    }

                    "c" -> {
                        scaleCoeffC = it.value.toFloat()
                    }

                    "d" -> {
                        scaleCoeffD = it.value.toFloat()
                    }

                    "focusFactor" -> {
                        focusFactor = it.value.toFloat()
                    }

                    "identifyUnsupported" -> {
                        identifyUnsupported = it.value.toInt() == 1
                    }

                    "focusFactorMax" -> {
                        focusFactorMax = it.value.toFloatOrNull()
                    }

                    "umPerPxClose" -> {
                        umPerPxClose = it.value.toFloat()
                    }

                    "zoomRatio" -> {
                        zoomRatio = it.value.toFloat()
                    }

                    "scaleSequence" -> {
                        scaleSequence = toScaleSequence(it.value)
                    }
                }
            }

            return DeviceParams(
                umPerPxMin = umPerPxMin,
                focusFactorMin = focusFactor,
                focusFactorMax = focusFactorMax,
                scaleStd = scaleStd,
                a = scaleCoeffA,
                b = scaleCoeffB,
                c = scaleCoeffC,
                d = scaleCoeffD,
                zoomRatio = zoomRatio,
                scaleSequence = scaleSequence,
                umPerPxClose = umPerPxClose,
                umPerPxFar = umPerPxFar,
                identifyUnsupported = identifyUnsupported,
                decodeUnsupported = decodeUnsupported,
            )
        } catch (e: Exception) {
            // Network, decryption and parse failures all end up here and are reported to callers
            // only as a null result.
            Log.e("CyviniaScan", "get device param failed, please check!")
            return null
        }
    }
}
