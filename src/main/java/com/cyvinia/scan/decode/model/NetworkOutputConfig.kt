/*
 * Immutable network output settings; only ip and port are required.
 */
package com.cyvinia.scan.decode.model

data class NetworkOutputConfig @JvmOverloads constructor(
    val ip: String,
    val port: Int,
    val enable: Boolean = true,
    val showDialog: Boolean = true,
    val interval: Long = 3000L,
)
