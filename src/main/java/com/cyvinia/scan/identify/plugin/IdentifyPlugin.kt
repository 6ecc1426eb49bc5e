/*
 * Fetches run parameters for a scanned code from the server. Each of the two suspend extensions on
 * CyviniaHttpClient builds the same signed query (tenant code, code text, identity code, fixed app
 * id) and sends a GET to its own endpoint. It decrypts the string payload with Encryptor and
 * flattens the decoded name/value items into a map. On any exception both functions print the
 * trace, show a lazily built toast Msg and throw IllegalStateException, so callers get a map or a
 * failure.
 */
package com.cyvinia.scan.identify.plugin

import com.cyvinia.core.common.model.network.EncodeParam
import com.cyvinia.core.common.model.network.IdentifyGroupModel
import com.cyvinia.scan.identify.internal.CodeParamRespData
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.model.NameValueItem
import com.cyvinia.scan.manager.utils.Encryptor
import com.cyvinia.scan.manager.utils.LocalStr
import com.cyvinia.scan.manager.utils.net.RespData
import com.cyvinia.scan.manager.utils.net.CyviniaHttpClient
import com.cyvinia.scan.manager.utils.net.sign
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

private const val SCENE_DETAILS_PATH = "/v1/codeValues/open/encryption/findSceneDetailsByNoValue"
private const val IDENTIFY_PARAM_PATH = "/v1/codeValues/open/encryption/findIdentifyParamByNoValue"

val encodeParamMap: MutableMap<String, EncodeParam> = mutableMapOf()

/**
 * Lazy, so the Msg and its LocalStr text are only created when this toast is first needed.
 */
internal val antiFakeNotGetMsg by lazy {
    Msg(
        msg = LocalStr.i_no_antifake_info,
    )
}

private val encodeNotGetMsg by lazy {
    Msg(
        msg = LocalStr.i_no_code_info,
    )
}

internal val identifyDeviceNotPassMsg by lazy {
    Msg(
        msg = LocalStr.i_identify_device_params_not_pass,
    )
}

/**
 * ignoreUnknownKeys lets decrypted payloads carry extra fields without decoding throwing.
 */
val json = Json { ignoreUnknownKeys = true }

/**
 * Linear scan of the enum constants; returns null when no constant's value equals the argument.
 */
fun fromValue(value: Int): IdentifyGroupModel? {
    return IdentifyGroupModel.values().firstOrNull { value == it.value }
}

/**
 * 获取防伪需要使用到的运行参数
 * @param tenantCode 企业在系统中的Code
 * @param bsCode 棋盘码或者nfc的原文数据
 * @param identityCode 验证码类型对应的code
 *
 * @return Map<String, String>
 *  key为参数名称，value为参数值
 */
internal suspend fun CyviniaHttpClient.fetchIdentifyParams(
    tenantCode: String,
    bsCode: String,
    identityCode: String
): Map<String, String> {
    val result = mutableMapOf<String, String>()
    try {
        val params = buildMap {
            put("tenantCode", tenantCode)
            put("noValue", bsCode)
            put("identityCode", identityCode)
            // sign receives the map as built so far, before appId is put, so reordering these
            // lines changes its input.
            put("sign", this.sign("identify_sdk", SIGN_APP_KEY))
            put("appId", "identify_sdk")
        }
        val url = buildUrl(IDENTIFY_PARAM_PATH, params)
        val resp = client.get(url).body<RespData<String>>()
        // A null data field is passed as an empty string, not skipped.
        val decrypt = Encryptor.decrypt(resp.data ?: "")
        // Items are copied in order, so a repeated name keeps its last value.
        json.decodeFromString<List<NameValueItem>>(decrypt).forEach { kv ->
            result[kv.name] = kv.value
        }
        // Returning inside try means the failure path never yields a partly filled map.
        return result
    } catch (e: Exception) {
        e.printStackTrace()
        CyviniaManager.showToast(antiFakeNotGetMsg)
        // The original exception is only printed, not attached as the cause.
        throw IllegalStateException("not get get antiFake param, please check")
    }
}

/**
 * 获取编码需要使用到的参数
 * @param appId 企业在系统中的Code
 * @param bsCode 棋盘码或者nfc的原文数据
 * @param identityCode 验证码类型对应的code
 *
 * @return Map<String, String>
 *  key为参数名称，value为参数值
 */
internal suspend fun CyviniaHttpClient.fetchEncodeParams(
    appId: String,
    bsCode: String,
    identityCode: String
): Map<String, String> {
    val result = mutableMapOf<String, String>()
    try {
        val params = buildMap {
            // The appId argument is sent as tenantCode; the appId query value is always the fixed
            // "identify_sdk".
            put("tenantCode", appId)
            put("noValue", bsCode)
            put("identityCode", identityCode)
            put("sign", this.sign("identify_sdk", SIGN_APP_KEY))
            put("appId", "identify_sdk")
        }
        val url = buildUrl(SCENE_DETAILS_PATH, params)
        val resp = client.get(url).body<RespData<String>>()
        val decrypt = Encryptor.decrypt(resp.data ?: "")
        // A null items list leaves the result empty instead of failing.
        json.decodeFromString<CodeParamRespData>(decrypt).items?.forEach { kv ->
            result[kv.name] = kv.value
        }
        return result
    } catch (e: Exception) {
        e.printStackTrace()
        CyviniaManager.showToast(encodeNotGetMsg)
        throw IllegalStateException("not get encode param, please check")
    }
}
