/*
 * Sends decoded scan text over a TCP socket and pauses scanning around each send.
 * configInternetOutput stores the flags and interval. It then opens a fresh SocketClient, or
 * closes the current one, on a background coroutine. handleTcpOutput reads that shared connection,
 * so a send made right after configuring may find no connection yet and be dropped. After a
 * successful send, scanning resumes after interval only when showDialog is false. After a failure,
 * the callback gets false, a toast is shown and scanning resumes after one second.
 */
package com.cyvinia.scan.decode.utils

import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.decode.internal.SocketClient
import com.cyvinia.scan.decode.model.NetworkOutputConfig
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.plugin.interceptor.ScanInterceptor
import com.cyvinia.scan.manager.utils.LocalStr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetworkOutputManager {

    private val scope = CoroutineScope(Dispatchers.Default)
    private var connection: SocketClient? = null
    private var enabled = false
    private var showDialog = false
    var interval = 1000L

    @JvmStatic
    fun configInternetOutput(config: NetworkOutputConfig) {
        enabled = config.enable
        showDialog = config.showDialog
        // Values below MIN_INTERVAL are raised to it, so a configured 200 becomes 500 ms.
        this.interval = config.interval.coerceAtLeast(MIN_INTERVAL)

        if (enabled) {
            connect(config.ip, config.port)
        } else {
            scope.launch {
                connection?.close()
                connection = null
            }
        }
    }

    private val errMsg by lazy {
        Msg(LocalStr.d_network_output_failed, true)
    }

    // 处理 TCP 输出
    @InternalCyviniaAPI
    fun handleTcpOutput(data: String, onResult: (Boolean) -> Unit) {
        if (data.isEmpty() || connection == null || !enabled) return

        scope.launch {
            try {
                CyviniaManager.scanInterceptor.sendAction(ScanInterceptor.ScanAction.Pause)
                connection?.send(data)
                withContext(Dispatchers.Main) { onResult(true) }
                // When showDialog is true, this path leaves scanning paused after a successful
                // send.
                if (!showDialog) {
                    delay(interval)
                    CyviniaManager.scanInterceptor.sendAction(ScanInterceptor.ScanAction.Resume)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onResult(false) }
                CyviniaManager.showToast(errMsg)
                delay(1_000L)
                CyviniaManager.scanInterceptor.sendAction(ScanInterceptor.ScanAction.Resume)
            }
        }
    }

    // 连接或重连
    private fun connect(ip: String, port: Int) {
        scope.launch {
            // The previous socket is closed before the new one is assigned, so reconfiguring does
            // not leave the old connection open.
            connection?.close()
            connection = null
            connection = SocketClient(ip, port)
            connection?.connectAndWait()
        }
    }

    private const val MIN_INTERVAL = 500L   // 最小时间间隔
}
