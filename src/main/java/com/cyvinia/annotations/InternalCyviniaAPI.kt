package com.cyvinia.annotations

/**
 * Marks a declaration that is public only so the SDK's own modules can reach it.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class InternalCyviniaAPI
