/*
 * Holds the fixed platform name that Platform reads, exposed to Java as PlatformKt.
 */
@file:JvmName("PlatformKt")

package com.cyvinia.core.common

val platform: String = "android"
