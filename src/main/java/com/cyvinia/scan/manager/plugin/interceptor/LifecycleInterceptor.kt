/*
 * Maps Android lifecycle events to named phases so transforms registered for a Context run when a
 * lifecycle owner changes state. All seven phases are registered in the constructor, and
 * initLifecycleObserver builds a single LifecycleEventObserver. For each event, that observer runs
 * the matching phase's chain through Interceptor.execute on CyviniaManager.lifecycleInterceptor.
 * lifecycleObserver stays null until initLifecycleObserver has run.
 */
package com.cyvinia.scan.manager.plugin.interceptor

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.CyviniaManager

@InternalCyviniaAPI
open class LifecycleInterceptor :
    Interceptor<Context>(Create, Start, Resume, Pause, Stop, Destroy, Any) {
    companion object Phases {
        @JvmField
        val Create = InterceptorPhase("Create")
        @JvmField
        val Start = InterceptorPhase("Start")
        @JvmField
        val Resume = InterceptorPhase("Resume")
        @JvmField
        val Pause = InterceptorPhase("Pause")
        @JvmField
        val Stop = InterceptorPhase("Stop")
        @JvmField
        val Destroy = InterceptorPhase("Destroy")
        @JvmField
        val Any = InterceptorPhase("Any")
    }

    /**
     * Readable within the module but set only here; a caller needs the first initLifecycleObserver
     * call before it has an observer to register.
     */
    internal var lifecycleObserver: LifecycleEventObserver? = null
        private set

    internal fun initLifecycleObserver(context: Context) {
        if (lifecycleObserver != null) return
        // Each event runs on CyviniaManager.lifecycleInterceptor, not on this instance, and passes
        // the context captured by the first call.
        lifecycleObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    // The Context returned by execute is discarded, so a step's rewritten Context
                    // reaches only the later steps of the same chain.
                    Lifecycle.Event.ON_CREATE -> {
                        CyviniaManager.lifecycleInterceptor.execute(Create,context)
                    }

                     Lifecycle.Event.ON_START ->  {
                        CyviniaManager.lifecycleInterceptor.execute(Start,context)
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        CyviniaManager.lifecycleInterceptor.execute(Resume,context)
                    }

                     Lifecycle.Event.ON_PAUSE -> {
                        CyviniaManager.lifecycleInterceptor.execute(Pause,context)
                    }

                     Lifecycle.Event.ON_STOP -> {
                        CyviniaManager.lifecycleInterceptor.execute(Stop,context)
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        CyviniaManager.lifecycleInterceptor.execute(Destroy,context)
                    }

                    Lifecycle.Event.ON_ANY ->  {
                        CyviniaManager.lifecycleInterceptor.execute(Any,context)
                    }
                    else -> {}
                }
            }
    }
}
