package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig

/**
 * Receives the configuration and the user's backend ids from the backend.
 */
internal interface IAnalyticsConfigService {
    fun setOnSdkConfigUpdate(action: (config: BackendConfig) -> Unit)
    fun setOnIdentifiersUpdate(action: ((Any?) -> Unit)?)
    fun receiveAnalyticsConfig()
    fun receiveUserBackendIds()
    fun invalidateUserBackendIds()
}
