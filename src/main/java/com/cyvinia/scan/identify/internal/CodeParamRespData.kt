/*
 * Serializable wrapper for an optional name-value list, registered under a plugin-package serial
 * name.
 */
package com.cyvinia.scan.identify.internal

import com.cyvinia.scan.manager.model.NameValueItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.cyvinia.scan.identify.plugin.CodeParamRespData")
data class CodeParamRespData(val items: List<NameValueItem>?)
