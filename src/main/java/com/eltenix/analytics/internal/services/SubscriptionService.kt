/*
 * Tracks, per project, whether the restore-history event was sent, stored as one SubscriptionInfo
 * row in the subscriptions table. Every read goes through info(), which selects the project's row
 * or inserts a fresh one when none exists. mark reads that row, sets alreadySendRestoreEvent and
 * writes it back by its idKey. A reset is called for when the incoming configuration's
 * restoreHistoryVersion differs from the applied one.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionInfo
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * The project's row in subscriptions (created on first use): whether the history restore was sent.
 */
internal class SubscriptionService(
    private val storage: IStorage,
    private val projectService: IProjectService
) : ISubscriptionService {
    /** Asked before the configuration is applied, so projectService.config is the one in force. */
    override fun isHistoryNeedReset(config: BackendConfig): Boolean =
        config.restoreHistoryVersion != projectService.config.restoreHistoryVersion

    override fun resetHistoryMark() = mark(false)

    override fun isNeedRestoreHistory(): Boolean = !info().alreadySendRestoreEvent

    override fun markAsSendRestoredHistory() = mark(true)

    private fun mark(isSent: Boolean) {
        val info = info()
        info.alreadySendRestoreEvent = isSent
        storage.update(TABLE, info)
    }

    private fun info(): SubscriptionInfo {
        val projectId = projectService.projectId
        // insert sets idKey on the new info, and the later update in mark needs that id to reach
        // the row just created.
        return storage.select(TABLE, SubscriptionInfo.getColumnsTypes(), listOf(EventParam("projectId", SqlValue.Long(projectId))))
            .firstOrNull() as SubscriptionInfo? ?: SubscriptionInfo(projectId).also { storage.insert(TABLE, it) }
    }

    private companion object {
        const val TABLE = "subscriptions"
    }
}
