package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig

/**
 * The one-time restore of the subscription history.
 */
internal interface ISubscriptionService {
    fun isHistoryNeedReset(config: BackendConfig): Boolean
    fun resetHistoryMark()
    fun isNeedRestoreHistory(): Boolean
    fun markAsSendRestoredHistory()
}
