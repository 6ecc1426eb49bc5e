/*
 * Wraps the top-level platform string and reports it with a label.
 */
package com.cyvinia.core.common

class Platform {
    fun current() = platform

    override fun toString(): String {
        return "Current Platform: $platform"
    }
}
