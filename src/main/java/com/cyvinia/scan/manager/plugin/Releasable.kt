/*
 * Contract for objects whose resources are freed by calling release().
 */
package com.cyvinia.scan.manager.plugin

interface Releasable {
    fun release()
}
