package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.IEncodable

/**
 * Builds reports of the stored events, one per user, and sends them to the backend.
 */
internal interface IReportService {
    fun sendBufferedEvents()
    fun sendFlashEvent(event: IEncodable)
    fun setOnReportSendAction(action: () -> Unit)
    fun removeAllReports()
    fun removeInactiveUsers(users: List<User>)
}
