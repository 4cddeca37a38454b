package com.eltenix.analytics.internal.backend.repository

internal sealed class RemoteConfigSealedClass {
    /**
     * The configuration values of the group the device was put into.
     */
    data class Success(val experimentId: Long, val group: String, val config: Map<String, Any>) :
        RemoteConfigSealedClass()

    data class Failure(val message: String) : RemoteConfigSealedClass()
}
