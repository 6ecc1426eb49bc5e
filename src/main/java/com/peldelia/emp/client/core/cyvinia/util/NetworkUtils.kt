/*
 * Suspending GET and POST helpers that share one OkHttpClient. Both build a request and hand it to
 * execute, which runs the blocking call on Dispatchers.IO, so callers may suspend from the main
 * thread. getSignMap computes the signature over params before appId and sign are added. With +,
 * the right-hand map wins, so keys named appId or sign in params are replaced.
 */
package com.peldelia.emp.client.core.cyvinia.util

import com.cyvinia.scan.manager.utils.net.sign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Requests to the trace service; each returns the response body, and a non-2xx answer throws.
 */
object NetworkUtils {
    private val client = OkHttpClient()

    suspend fun sendGetRequest(url: String, params: Map<String, String>): String {
        // Parameters become url-encoded query parameters. toHttpUrl throws
        // IllegalArgumentException for a malformed url.
        val httpUrl = url.toHttpUrl().newBuilder().apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        return execute(Request.Builder().url(httpUrl).get().build())
    }

    suspend fun sendPostRequest(url: String, params: Map<String, String>): String {
        // Parameters are sent as a form-urlencoded body.
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        return execute(Request.Builder().url(url).post(body).build())
    }

    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        // use closes the response whether it throws or returns. A missing body yields an empty
        // string.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${request.url}")
            response.body?.string() ?: ""
        }
    }
}

/**
 * The parameters with the app id and their signature added (the scan SDK's signing: MD5 over
 * appId, the sorted non-blank parameters and appKey).
 */
fun getSignMap(params: Map<String, String>, appId: String, appKey: String): Map<String, String> =
    params + mapOf("appId" to appId, "sign" to params.sign(appId, appKey))
