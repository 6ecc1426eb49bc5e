/*
 * Pairs a CodePart with its own parameters and renders the part's range as text.
 */
package com.cyvinia.decryptor.authfile.core

data class AuthFileItem (
    val codePart: CodePart,
    val parameters: Map<String, String>
) {
    fun getCodeText(): String {
        return codePart.range.formatRange()
    }
}
