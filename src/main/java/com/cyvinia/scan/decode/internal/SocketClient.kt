/*
 * Keeps a plain TCP connection to a fixed host and port alive. connect opens the socket and starts
 * a heartbeat. A failed connect or heartbeat schedules another connect after one second, so
 * retries continue until one succeeds or close cancels the jobs. send writes raw bytes to the
 * shared output stream, which stays null until a connect succeeds.
 */
package com.cyvinia.scan.decode.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.Socket

class SocketClient(
    private val ip: String,
    private val port: Int
) {

    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    private var reader: BufferedReader? = null

    /**
     * SupervisorJob stops a failing heartbeat or reconnect coroutine from cancelling the other.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var heartbeatJob: Job? = null
    private var reconnectJob: Job? = null

    suspend fun connect() {
        withContext(Dispatchers.IO) {
            try {
                socket = Socket(ip, port)
                outputStream = socket!!.getOutputStream()
                reader = BufferedReader(InputStreamReader(socket!!.getInputStream()))

                startHeartbeat()
            } catch (e: Exception) {
                scheduleReconnect()
            }
        }
    }

    suspend fun send(message: String) {
        withContext(Dispatchers.IO) {
            outputStream?.write(message.toByteArray())
            // With no connected stream, the write is skipped and this line throws.
            outputStream?.flush() ?: throw RuntimeException("collect failed")
        }
    }

    suspend fun close() {
        withContext(Dispatchers.IO) {
            heartbeatJob?.cancel()
            reconnectJob?.cancel()

            reader?.close()
            outputStream?.close()
            socket?.close()
        }
    }

    private fun startHeartbeat() {
        // Cancels any earlier loop, so a reconnect leaves only one heartbeat running.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            while (isActive) {
                // Sends "HEARTBEAT" every 5000 ms and never reads a reply.
                delay(5000)
                try {
                    outputStream?.let {
                        it.write("HEARTBEAT".toByteArray())
                        it.flush()
                    }
                } catch (e: Exception) {
                    // A failed heartbeat means the connection is gone; reconnect and stop this loop.
                    scheduleReconnect()
                    break
                }
            }
        }
    }

    private fun scheduleReconnect() {
        // Replacing the pending job collapses overlapping failures into a single retry.
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            delay(1000)
            connect()
        }
    }

    suspend fun connectAndWait() {
        connect()
    }
}
