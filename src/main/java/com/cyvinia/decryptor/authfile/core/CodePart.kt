/*
 * Describes a code part by code, label, numeric range, digit count and CodeType; toString shows
 * only the class.
 */
package com.cyvinia.decryptor.authfile.core

import com.cyvinia.decryptor.model.NumberRange

data class CodePart(
    val code: String,
    val label: String,
    val range: NumberRange,
    val digits: Int,
    val type: CodeType
) {

    override fun toString(): String = javaClass.toString()
}
