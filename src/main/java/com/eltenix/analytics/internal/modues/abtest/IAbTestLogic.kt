package com.eltenix.analytics.internal.modues.abtest

/**
 * Remote config from A/B experiments. Every member runs on the incoming queue.
 */
internal interface IAbTestLogic {
    fun startActivity()
    fun stopActivity()
    fun getConfig(): Map<String, Any>
    fun resetConfig()
    fun tryStartInvolvedExperiment()
}
