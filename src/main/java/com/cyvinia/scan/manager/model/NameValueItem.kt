/*
 * Serializable pair of name and value strings, marked for internal use.
 */
package com.cyvinia.scan.manager.model

import com.cyvinia.annotations.InternalCyviniaAPI
import kotlinx.serialization.Serializable

@Serializable
@InternalCyviniaAPI
data class NameValueItem(
    val name: String,
    val value: String,
)
