/*
 * Serializable response envelope holding a timestamp, status code, success flag, optional payload
 * of type T and optional messages.
 */
package com.cyvinia.scan.manager.utils.net

import kotlinx.serialization.Serializable

@Serializable
data class RespData<T>(
    val timestamp: Long,
    val code: Int,
    val success: Boolean,
    val data: T?,
    val message: String?,
    val errorMessage: String?
)
