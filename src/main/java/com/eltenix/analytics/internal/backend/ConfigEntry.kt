package com.eltenix.analytics.internal.backend

internal object ConfigEntry {
    /**
     * The settings in force before any configuration has come from the backend.
     */
    fun setDefaultConfiguration(): BackendConfig = BackendConfig()
}
