/*
 * Compile-time constants for the trace service. Both endpoint urls are built from one host string,
 * so changing the host moves both. Each API keeps its own id and key pair for signing.
 */
package com.peldelia.emp.client.core.cyvinia.config

/**
 * The trace service that looks up a scanned code: its two APIs and the app id and key each request
 * is signed with.
 */
object ConfigData {
    private const val TRACE_HOST = "http://trace.example:18481"

    const val apiGetTraceInfo = "$TRACE_HOST/api/trace/getTraceInfo"
    const val apiAddScanTimes = "$TRACE_HOST/api/trace/addScanTimes"

    const val getTraceInfoAppId = "YOUR_TRACE_APP_ID"
    const val getTraceInfoAppKey = "YOUR_TRACE_APP_KEY"
    const val addScanTimesAppId = "YOUR_SCAN_TIMES_APP_ID"
    const val addScanTimesAppKey = "YOUR_SCAN_TIMES_APP_KEY"
}
