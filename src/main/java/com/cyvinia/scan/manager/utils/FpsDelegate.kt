/*
 * Synchronized, so analyzers on several threads share one count.
 */
package com.cyvinia.scan.manager.utils

/**
 * Counts the frames an analyzer handles and logs the rate once a second.
 */
internal class FpsDelegate {
    private var windowStart = System.currentTimeMillis()
    private var frames = 0

    @Synchronized
    fun tick() {
        frames++
        val now = System.currentTimeMillis()
        if (now - windowStart >= 1000L) {
            val count = frames
            val elapsed = now - windowStart
            // The rate uses the elapsed time actually measured, not an assumed 1000 ms. For
            // example, 45 frames over 1500 ms logs 30.0.
            logD { "Analyze fps: ${count * 1000f / elapsed}" }
            frames = 0
            windowStart = now
        }
    }
}
