/*
 * Builds request signatures: parameters are filtered, sorted as key=value strings and joined with
 * '&', then wrapped between appId and appKey and MD5-hashed.
 */
package com.cyvinia.scan.manager.utils.net

fun Map<String, String>.sign(appId: String, appKey: String): String {
    return sign(appId, appKey) { paramsContent { this } }
}

fun sign(appId: String, appKey: String, content: () -> String): String {
    val needSignContent = "${appId}${content()}${appKey}"
    return needSignContent.md5()
}

private fun paramsContent(params: () -> Map<String, String>): String {
    // Blank values and the sign and appId keys are dropped, so {b=2, a=1, sign=x} yields a=1&b=2.
    return params().filter { it.value.isNotBlank() && it.key != "sign" && it.key != "appId" }
        .map { "${it.key}=${it.value}" }
        .sorted()
        .joinToString(separator = "&")
}
