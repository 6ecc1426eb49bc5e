/*
 * A singleton torch-state callback that ignores the flag it receives.
 */
package com.cyvinia.scan.ui

object TorchEnabledNoop : (Boolean) -> Unit {
    override fun invoke(torchEnabled: Boolean) {
    }
}
