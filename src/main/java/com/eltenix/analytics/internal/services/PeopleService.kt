package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleEvent
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterEmpty
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.toDouble
import com.eltenix.analytics.internal.domain.events.people.toLong
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.validator.Validator

/**
 * The active user's card in peopleCards (created on first use). Each change keeps its keys in
 * changedKeys until generatePeopleEvent sends their values.
 */
internal class PeopleService(
    private val storage: IStorage,
    private val userService: IUserService,
    private val eventsService: IEventsService
) : IPeopleService {
    private var onClearedCard: (() -> Unit)? = null
    private var onFilledCustomParams: (() -> Unit)? = null

    override fun setValue(key: String, value: PeopleParameter) = change(listOf(key)) { properties[key] = value }

    /** A Double on either side gives a Double sum; otherwise a Long one (non-numbers count as 0). */
    override fun increment(key: String, value: PeopleParameter) = change(listOf(key)) {
        val stored = properties[key] ?: PeopleParameterEmpty()
        properties[key] = if (stored is PeopleParameterDouble || value is PeopleParameterDouble) {
            PeopleParameterDouble(stored.toDouble().value + value.toDouble().value)
        } else {
            PeopleParameterLong(stored.toLong().value + value.toLong().value)
        }
    }

    override fun unset(keys: List<String>) = change(keys) { keys.forEach { properties.remove(it) } }

    override fun getValue(key: String): PeopleParameter? = card().properties[key]

    override fun clearCard() {
        val card = card()
        card.properties.clear()
        card.changedKeys.clear()
        card.cleared = true
        storage.update(TABLE, card)
        eventsService.addEvent(PeopleEvent(emptyMap(), cleared = true))
        onClearedCard?.invoke()
    }

    /**
     * The event carries the changed keys. Forced (at the start and when the params are filled), it
     * carries the whole card when nothing changed, so each start sends the card. An empty card
     * sends nothing.
     */
    override fun generatePeopleEvent(isForce: Boolean) {
        val card = card()
        val keys = if (isForce && card.changedKeys.isEmpty()) card.properties.keys.toList() else card.changedKeys.toList()
        if (keys.isEmpty()) return
        eventsService.addEvent(PeopleEvent(keys.associateWith { card.properties[it] ?: PeopleParameterEmpty() }))
        card.changedKeys.clear()
        card.updated = false
        storage.update(TABLE, card)
    }

    override fun setOnClearedCard(action: () -> Unit) {
        onClearedCard = action
    }

    override fun setOnFilledCustomParams(action: () -> Unit) {
        onFilledCustomParams = action
    }

    override fun removeInactiveUsers(users: List<User>) = users.forEach {
        storage.delete(TABLE, listOf(EventParam("userId", SqlValue.Long(it.idKey))))
    }

    /**
     * Changes and stores the card; once its changed keys reach the configured number of event
     * params, the filled-custom-params action runs.
     */
    private fun change(keys: List<String>, block: PeopleCard.() -> Unit) {
        val card = card()
        card.block()
        keys.forEach { if (it !in card.changedKeys) card.changedKeys.add(it) }
        card.updated = true
        card.cleared = false
        storage.update(TABLE, card)
        if (card.changedKeys.size >= Validator.config.eventParamsCount) onFilledCustomParams?.invoke()
    }

    private fun card(): PeopleCard {
        val userId = userService.activeUser.idKey
        return storage.select(TABLE, PeopleCard.getColumnsTypes(), listOf(EventParam("userId", SqlValue.Long(userId))))
            .firstOrNull() as PeopleCard? ?: PeopleCard(userId = userId).also { storage.insert(TABLE, it) }
    }

    private companion object {
        const val TABLE = "peopleCards"
    }
}
