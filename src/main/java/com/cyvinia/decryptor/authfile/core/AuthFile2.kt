/*
 * Holds auth file items and file-wide string parameters, both empty by default.
 */
package com.cyvinia.decryptor.authfile.core

data class AuthFile2(
    val items: List<AuthFileItem> = emptyList(),
    val parameters: Map<String, String> = emptyMap()
) {

    override fun toString(): String = "a(a=$items, b=$parameters)"
}
