/*
 * Shared ktor client over OkHttp, created lazily on first use. Its JSON ignores unknown keys, so
 * extra server fields do not break parsing. buildUrl forms the GET URLs.
 */
package com.cyvinia.scan.manager.utils.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.encodeURLParameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The SDK's HTTP client for its server (device parameters, identify parameters, remote licence).
 * Answers are JSON [RespData]; [baseUrl] is replaced by CyviniaManagerConfig.remoteHost when set.
 */
object CyviniaHttpClient {
    var baseUrl = "http://scan-sdk.example:18480"

    var SIGN_APP_KEY = "YOUR_SIGN_APP_KEY"

    val client: HttpClient by lazy {
        HttpClient(OkHttp) {
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
        }
    }

    /** baseUrl + path, with the parameters as an encoded query string. */
    fun buildUrl(path: String, params: Map<String, String>): String =
        baseUrl.trimEnd('/') + path + params.entries.joinToString("&", prefix = if (params.isEmpty()) "" else "?") {
            // Keys and values are URL-encoded, and every trailing slash of baseUrl is dropped, so
            // "host/" + "/v1/x" gives "host/v1/x". An empty map adds no "?".
            it.key.encodeURLParameter() + "=" + it.value.encodeURLParameter()
        }
}
