package com.eltenix.analytics.external.abtest

/**
 * Told on the SDK's queue when the remote config of an A/B experiment is applied, or why none was.
 */
interface DTDRemoteConfigListener {
    /**
     * The values of the experiment group the user is in, as getConfig now answers them.
     */
    fun onConfigApplied(config: Map<String, Any>)

    fun onConfigFailed(message: String)
}
