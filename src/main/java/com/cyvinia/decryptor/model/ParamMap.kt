/*
 * Binds a set of string parameters to a start and end code.
 */
package com.cyvinia.decryptor.model

data class ParamMap (val startCode: String, val endCode: String, val parameter: Map<String, String>)
