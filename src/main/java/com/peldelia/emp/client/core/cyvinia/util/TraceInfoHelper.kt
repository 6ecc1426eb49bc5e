/*
 * Resolves a scanned code into a trace URL through a signed HTTP call and then reports the scan.
 * getTraceInfoByCyvinia signs tenantCode, the scanned text and a timestamp, sends a GET, and on
 * success reads traceUrl and noValue from data. It then awaits addScanTimes, which signs a JSON
 * body and sends a POST. Both throw an Exception when the response's success flag is false, so a
 * failed report also keeps the URL from being returned.
 */
package com.peldelia.emp.client.core.cyvinia.util

import android.util.ArrayMap

import com.peldelia.emp.client.core.cyvinia.config.ConfigData
import com.cyvinia.scan.model.ScanResult

import org.json.JSONObject

object TraceInfoHelper {
    suspend fun getTraceInfoByCyvinia(scanResult: ScanResult): String {
        // A missing tenantCode becomes an empty string, while a value that is not a String fails
        // the cast.
        val tenantCode = scanResult.ext["tenantCode"] as String? ?: ""
        val textCode = scanResult.text
        val signMap = ArrayMap<String, String>().apply {
            put("tenantCode", tenantCode)
            put("fullNoValue", textCode)
            put("timestamp", System.currentTimeMillis().toString())
        }.let { getSignMap(it, ConfigData.getTraceInfoAppId, ConfigData.getTraceInfoAppKey) }

        val response = NetworkUtils.sendGetRequest(ConfigData.apiGetTraceInfo, signMap)

        // JSONObject throws JSONException when the response is not valid JSON.
        val jsonObject = JSONObject(response)
        val data = jsonObject.optJSONObject("data")
        val success = jsonObject.optBoolean("success")
        val errmsg = jsonObject.optString("message")
        var url = if (success) {
            data?.optString("traceUrl") ?: ""
        } else throw Exception(errmsg)

        val noValue = data?.optString("noValue")
        val isFake = scanResult.isFake
        addScanTimes(tenantCode, noValue, isFake)
        // isFake is appended only when it is known and a non-blank URL exists, for example ending
        // the URL with &isFake=true.
        if (scanResult.isFake != null && url.isNotBlank())
            url += "&isFake=${scanResult.isFake}"
        return url
    }

    // 上报记录，增加扫码次数
    suspend fun addScanTimes(tenantCode: String, noValue: String?, isFake: Boolean?) {
        // Without a noValue from the trace response, nothing is reported.
        if (noValue == null) return

        val signMap = ArrayMap<String, String>().apply {
            put("tenantCode", tenantCode)
            put("timestamp", System.currentTimeMillis().toString())
            // JSONObject.quote quotes and escapes noValue, and a null isFake is written as the
            // JSON literal null.
            put("json", "{\"noValue\":${JSONObject.quote(noValue)},\"source\":4,\"isFake\":${isFake}}")
        }.let { getSignMap(it, ConfigData.addScanTimesAppId, ConfigData.addScanTimesAppKey) }

        val response = NetworkUtils.sendPostRequest(ConfigData.apiAddScanTimes, signMap)
        val jsonObject = JSONObject(response)
        val success = jsonObject.optBoolean("success")
        val errmsg = jsonObject.optString("message")
        if (!success) throw Exception("上报记录增加扫码次数失败: $errmsg")
    }
}
