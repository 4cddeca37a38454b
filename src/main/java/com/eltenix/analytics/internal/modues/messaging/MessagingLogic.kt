/*
 * Turns push-notification events (opened, received, token) into event objects, adds them to the
 * events service, and then asks the analytics proxy to send buffered events. Each event takes the
 * activity service's session id only while that session is valid, otherwise null. Both services
 * are read from the factory once, at construction.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.events.push.PushOpened
import com.eltenix.analytics.internal.domain.events.push.PushReceived
import com.eltenix.analytics.internal.domain.events.push.PushToken
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IEventsService

internal class MessagingLogic(servicesFactory: IServicesFactory) : IMessaging {
    /**
     * Held for the object's lifetime, so every call uses the same services that the factory
     * returned when this object was built.
     */
    private val eventsService: IEventsService = servicesFactory.eventsService
    private val activityService: IActivityService = servicesFactory.activityService

    override fun pushOpened(
        timestamp: Long,
        pushId: Int,
        button: String?
    ) {
        eventsService.addEvent(
            PushOpened(
                timestamp = timestamp,
                sessionId = activityService.sessionId.takeIf { activityService.isValidSession },
                pushId = pushId,
                button = button
            )
        )
        // Runs after addEvent, so the buffer being sent already holds the event just added.
        Core.analyticsProxy.sendBufferedEvents()
    }

    override fun pushReceive(timestamp: Long, pushId: Int) {
        eventsService.addEvent(
            PushReceived(
                timestamp = timestamp,
                sessionId = activityService.sessionId.takeIf { activityService.isValidSession },
                pushId = pushId
            )
        )
        Core.analyticsProxy.sendBufferedEvents()
    }

    /**
     * Unlike the other two events, the token event carries no timestamp, only the token, the
     * permission flag and the session id.
     */
    override fun pushToken(token: String, isAllowed: Boolean) {
        eventsService.addEvent(
            PushToken(
                token = token,
                isAllowed = isAllowed,
                sessionId = activityService.sessionId.takeIf { activityService.isValidSession }
            )
        )
        Core.analyticsProxy.sendBufferedEvents()
    }
}
