/*
 * Declares scan-session phases and also serves as an event bus: sendAction emits a ScanAction that
 * collectors of actionChannel receive. Each emit runs in its own coroutine on Dispatchers.Default,
 * so sendAction returns at once and order between actions is not guaranteed.
 */
package com.cyvinia.scan.manager.plugin.interceptor

import android.graphics.Bitmap
import com.cyvinia.annotations.InternalCyviniaAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@InternalCyviniaAPI
open class ScanInterceptor :
    Interceptor<Any>(onInit, onStart, onStop, onScanModeChange) {
    companion object Phases {
        @JvmField
        val onInit = InterceptorPhase("onInit")
        @JvmField
        val onStart = InterceptorPhase("onStart")
        @JvmField
        val onStop = InterceptorPhase("onStop")
        @JvmField
        val onScanModeChange = InterceptorPhase("onScanModeChange")
    }

    private var scope =  CoroutineScope(Dispatchers.Default)

    /**
     * With no replay or buffer, an action emitted while nothing collects is dropped, and emit
     * suspends until every active collector takes it.
     */
    private val _actionChannel = MutableSharedFlow<ScanAction>()

    @InternalCyviniaAPI
    val actionChannel: SharedFlow<ScanAction> = _actionChannel.asSharedFlow()


    fun sendAction(action: ScanAction) {
        scope.launch {
            _actionChannel.emit(action)
        }
    }

    sealed class ScanAction{
        data object Pause : ScanAction()
        data object Stop : ScanAction()
        data object Resume : ScanAction()
        data object Restart : ScanAction()
        data class Result(val text: String, val image: Bitmap? = null) : ScanAction()
    }
}
