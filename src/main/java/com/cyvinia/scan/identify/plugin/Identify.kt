/*
 * Supplies encoding and device identification parameters to a scan plugin. getCodeParam keys a
 * cache on code, subCode and tenant, and returns a hit directly. On a miss it fetches identify and
 * encode parameter maps over HTTP, takes U and S directly or derives them from C and D, then
 * builds and caches an EncodeParam. getDeviceParam maps helper-provided device values into a
 * DeviceIndicatorAParam, and release cancels the IO scope.
 */
package com.cyvinia.scan.identify.plugin

import com.cyvinia.core.common.model.decode.DecodeResult
import com.cyvinia.core.common.model.network.EncodeParam
import com.cyvinia.core.common.model.network.IdentifyGroupModel
import com.cyvinia.core.common.model.network.ParamArea
import com.cyvinia.core.identify.DeviceIndicatorAParam
import com.cyvinia.scan.manager.CyviniaConfig
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.Releasable
import com.cyvinia.scan.manager.plugin.CyviniaPlugin
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.net.CyviniaHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlin.math.pow

/**
 * Instances come only from Plugin.prepare, since the constructor is private.
 */
class Identify private constructor(internal val config: Config) : Releasable {

    class Config : CyviniaConfig

    override fun release() {
        scope.cancel()
    }

    private val scope = CoroutineScope(Dispatchers.IO)

    internal suspend fun getCodeParam(decodeResult: DecodeResult): EncodeParam {
        val code = decodeResult.code
        // A non-String tenantCode throws a cast error; a missing one falls back to
        // CyviniaManager.appId for both fetches.
        val tenantCode = decodeResult.ext["tenantCode"] as String?
        val cacheKey = "$code#${decodeResult.subCode}#${tenantCode ?: CyviniaManager.appId}"
        // The key is built before this check, so a blank code throws without touching cache or
        // network.
        if (code.isBlank()) {
            throw IllegalArgumentException("code info can not blank!")
        }
        //查找已提取的参数
        encodeParamMap[cacheKey]?.let {
            return it
        }

        // Both maps are fetched one after another on each cache miss; an exception from either
        // propagates.
        val identifyRespData = CyviniaHttpClient.fetchIdentifyParams(tenantCode ?: CyviniaManager.appId, code, decodeResult.subCode)
        val allParamsMap = CyviniaHttpClient.fetchEncodeParams(tenantCode ?: CyviniaManager.appId, code, decodeResult.subCode)
        // Missing or non-numeric U and S become null, which triggers the C/D fallback below.
        var u: Float? = allParamsMap["U"]?.toFloatOrNull()
        var s: Float? = allParamsMap["S"]?.toFloatOrNull()
        val dpi: String? = allParamsMap["DPI"]

        val stdUnit: String? = identifyRespData["stdUnit"]
        // A missing model reads as 0, and an unmatched value falls back to NORMAL, while
        // non-numeric text throws NumberFormatException.
        val model: IdentifyGroupModel = fromValue(identifyRespData["model"]?.toInt() ?: 0) ?: IdentifyGroupModel.NORMAL
        val focusOffset: Float = (identifyRespData["focusOffset"])?.toFloat() ?: 0f

        // Fallback example: C=6 and D=4 give u=2 and s=3; if C or D is missing, u and s keep their
        // earlier values.
        if (u == null || s == null || u == 0f || s == 0f) {
            val C: Float? = allParamsMap["C"]?.toFloatOrNull()
            val D: Float? = allParamsMap["D"]?.toFloatOrNull()

            if (C != null && D != null) {
                u = D.pow(0.5f)
                s = C / u
            }
        }
        // DPI has no fallback, so without it this throws even when u and s are known.
        if (u != null && s != null && dpi != null) {
            if (stdUnit == null) CyviniaManager.showToast(antiFakeNotGetMsg)
            if (stdUnit == null) throw IllegalArgumentException("get antiFake param failed!")
            val param = EncodeParam(u, s, dpi.toFloat(), model, stdUnit.toFloat(), focusOffset)
            // Only successful results are cached; a failed lookup is fetched again in full next
            // time.
            encodeParamMap[cacheKey] = param
            return param
        }

        throw IllegalArgumentException("get encode param failed!")
    }

    /**
     * Returns null when the helper yields nothing or, after a toast, when the identify check did
     * not pass.
     */
    internal suspend fun getDeviceParam(): DeviceIndicatorAParam? {
        return DeviceParamsHelper.getDeviceParam()?.let { deviceParams ->
            if (!deviceParams.identifyDeviceParamPass) {
                CyviniaManager.showToast(identifyDeviceNotPassMsg)
                return null
            }
            // The area is zeroed and the trailing list is empty; other values are copied across.
            DeviceIndicatorAParam(
                ParamArea(0f, 0f, 0f, 0f),
                deviceParams.umPerPxMin,
                deviceParams.focusFactorMin,
                deviceParams.focusFactorMax,
                deviceParams.scaleStd,
                deviceParams.a,
                deviceParams.b,
                deviceParams.c,
                deviceParams.d,
                deviceParams.umPerPxClose,
                deviceParams.umPerPxFar,
                emptyList(),
            )
        }
    }

    //安装插件
    companion object Plugin : CyviniaPlugin<Config, Identify> {
        override val key: CyviniaPlugin.Key = CyviniaPlugin.Key("Identify")

        override fun prepare(block: Config.() -> Unit): Identify {
            return Identify(Config().apply(block))
        }

        /**
         * Installing does nothing with the manager.
         */
        override fun install(plugin: Identify, scope: CyviniaManager) {

        }

    }
}
