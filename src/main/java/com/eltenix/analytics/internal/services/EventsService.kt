/*
 * Stores events one row per event, tagged with a users row id, and signals when the table is full.
 * addEvent drops the event while tracking is off. Otherwise it inserts the event, then compares
 * the row count of all users with the configured eventsCountForSending and runs the full-stack
 * action. A sender reads one user's events with getEvents and deletes the sent ones with
 * removeEvents.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Events kept in the events table, one row per event of a user, until a report takes them.
 */
internal class EventsService(
    private val storage: IStorage,
    private val userService: IUserService,
    private val projectService: IProjectService
) : IEventsService {
    /**
     * Until it is set, a full table triggers nothing.
     */
    private var onFullStackAction: (() -> Unit)? = null

    override fun addEvent(event: IEncodable) = addEvent(event, userService.activeUser)

    override fun addEvent(event: IEncodable, user: User) {
        if (!projectService.trackingAvailable) {
            Logger.debug("Tracking is off: the event [${event.code}] is dropped")
            return
        }
        storage.insert(TABLE, EventObject(user.idKey, event.code, event.json))
        Logger.debug("Event added: ${event.json}")
        // The count covers every user's rows. With a limit of 10, the tenth stored event and each
        // one after it, until rows are removed, invoke the action again.
        if (storage.select(TABLE, EventObject.getColumnsTypes()).size >= projectService.config.eventsCountForSending) {
            onFullStackAction?.invoke()
        }
    }

    override fun getEvents(user: User): List<EventObject> =
        storage.select(TABLE, EventObject.getColumnsTypes(), listOf(userParam(user))).map { it as EventObject }

    override fun removeEvents(events: List<EventObject>) {
        // Deletes by row id, so events stored after getEvents was read survive.
        events.forEach { storage.delete(TABLE, listOf(EventParam("_id", SqlValue.Long(it.idKey)))) }
    }

    override fun setOnFullStackAction(action: () -> Unit) {
        onFullStackAction = action
    }

    override fun removeAllEvents() {
        storage.delete(TABLE)
    }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach { storage.delete(TABLE, listOf(userParam(it))) }
    }

    private fun userParam(user: User) = EventParam("userId", SqlValue.Long(user.idKey))

    companion object {
        const val TABLE = "events"
    }
}
