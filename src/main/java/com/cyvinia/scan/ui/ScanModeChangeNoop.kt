/*
 * A singleton no-argument callback that does nothing when invoked.
 */
package com.cyvinia.scan.ui

object ScanModeChangeNoop : () -> Unit {
    override fun invoke() {
    }
}
