/*
 * Unchecked exception pairing a numeric code with its message, constructed only within this
 * module.
 */
package com.cyvinia.core.decode.utils

class AuthFailException internal constructor(val code: Int, message: String) : java.lang.RuntimeException(message)
