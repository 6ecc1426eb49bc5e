package com.cyvinia.scan.manager.plugin.interceptor

/**
 * 切面拦截器
 * @symbol Interceptor
 *
 */
open class Interceptor<TSubject : Any>(vararg phases: InterceptorPhase) {

    /**
     * Each entry is either a bare InterceptorPhase or the PhaseContent that replaced it in the
     * same slot, so phase order never changes.
     */
    private val phasesRaw: MutableList<Any> = mutableListOf(*phases)

    /**
     * Registers only this one phase and adds the given functions to it in list order.
     */
    constructor(phase: InterceptorPhase, interceptors: List<(TSubject) -> TSubject>) : this(phase) {
        interceptors.forEach { interceptor ->
            intercept(phase, interceptor)
        }
    }

    /**
     * Returns a list of current phases registered in this interceptor.
     */
    val items: List<InterceptorPhase>
        get() = phasesRaw.map {
            // Every entry is one of these two types, so the non-null assertion never fails.
            it as? InterceptorPhase ?: (it as? PhaseContent<*>)?.phase!!
        }

    private var interceptors: List<(TSubject) -> TSubject> = ArrayList()

    /**
     * 添加拦截器阶段。
     *
     * @symbol addPhase
     * @param phase 拦截阶段。
     * @return void。
     *
     */
    fun addPhase(phase: InterceptorPhase) {
        // Duplicates are detected by reference, so two phases with the same name are both kept.
        if (hasPhase(phase)) return
        phasesRaw.add(phase)
    }

    private fun hasPhase(phase: InterceptorPhase): Boolean = phasesRaw.any {
        it === phase || (it is PhaseContent<*> && it.phase === phase)
    }

    /**
     * 添加拦截器。
     *
     * @symbol intercept
     * @param phase 拦截阶段。
     * @param block 拦截方法。
     * @return void。
     *
     */
    fun intercept(phase: InterceptorPhase, block: TSubject.() -> TSubject) {
        // An unregistered phase throws InvalidPhaseException, and then afterIntercepted is not
        // called.
        findPhase(phase)?.addInterceptor(block) ?: throw InvalidPhaseException("Phase $phase was not registered for this interceptor")
        afterIntercepted()
    }

    /**
     * 执行拦截器阶段。
     *
     * @symbol execute
     * @param subject 控制实体。
     * @return TSubject。
     *
     */
    fun execute(
        phase: InterceptorPhase,
        subject: TSubject
    ): TSubject {
        // A registered phase with no interceptors returns the subject unchanged.
        return (findPhase(phase)
            ?: throw InvalidPhaseException("Phase $phase was not registered for this interceptor")).execute(
            subject
        )
    }

    private fun findPhase(phase: InterceptorPhase): PhaseContent<TSubject>? {
        phasesRaw.forEachIndexed { index, it ->
            when {
                // On first lookup, the bare phase is swapped for an empty PhaseContent. Later
                // lookups then return the same container.
                it === phase -> {
                    val newValue = PhaseContent<TSubject>(phase)
                    phasesRaw[index] = newValue
                    return newValue
                }

                it is PhaseContent<*> -> {
                    if (it.phase === phase) return it as PhaseContent<TSubject>
                }
            }
        }

        return null
    }

    /**
     * Performs required actions after an interceptor is added. Does nothing by default.
     */
    open fun afterIntercepted() {
    }

    /**
     * Only interceptors are cleared; the phases stay registered. Phases that were never looked up
     * are still bare and are skipped.
     */
    fun release() {
        for (phase in phasesRaw) {
            if (phase is PhaseContent<*>) {
                phase.release()
            }
        }
    }
}
