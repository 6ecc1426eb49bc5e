/*
 * Marker annotation that keeps outer DSL receivers from leaking into nested builders.
 */
package com.cyvinia.annotations

@DslMarker
annotation class CyviniaDsl
