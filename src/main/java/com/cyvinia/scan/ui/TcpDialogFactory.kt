/*
 * Builds a notice dialog about network output. Dismissing it cancels the view's countdown job and
 * launches a delayed scan resume in the view's coroutine scope.
 */
package com.cyvinia.scan.ui

import android.content.Context
import com.cyvinia.scan.manager.utils.LocalStr
import com.cyvinia.scan.ui.common.SingleDialog
import kotlinx.coroutines.launch

internal class TcpDialogFactory (private val context: Context, private val view :BaseCyviniaScanView) : () -> SingleDialog {
    override fun invoke(): SingleDialog {
        return SingleDialog(context, LocalStr.d_notice, LocalStr.d_network_output).apply {
            setOnDismissListener {
                view.countdownJob?.cancel()
                view.coroutineScope.launch {
                    resumeScanAfterDelay()
                }
            }
            // Together, these two settings keep the user from closing the dialog with a back press
            // or an outside tap.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }
}
