/*
 * Declares how events are stored per user, read, removed and watched for a full stack.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.IEncodable

/**
 * Events stored per user until the report service sends them.
 */
internal interface IEventsService {
    /**
     * Stores the event for the active user.
     */
    fun addEvent(event: IEncodable)
    fun addEvent(event: IEncodable, user: User)
    fun getEvents(user: User): List<EventObject>
    fun removeEvents(events: List<EventObject>)
    /**
     * Run when the stored event count reaches the configured limit.
     */
    fun setOnFullStackAction(action: () -> Unit)
    fun removeAllEvents()
    fun removeInactiveUsers(users: List<User>)
}
