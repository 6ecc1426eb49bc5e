/*
 * Pairs a code range string with a single parameter value.
 */
package com.cyvinia.decryptor.model

data class Param(
    val codeRange: String,
    val value: String
)
