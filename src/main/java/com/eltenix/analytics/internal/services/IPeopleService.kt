/*
 * Declares the active user's card operations and how its changes turn into a people event.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

/**
 * The active user's card and the people event made of its changes.
 */
internal interface IPeopleService {
    fun setValue(key: String, value: PeopleParameter)
    fun increment(key: String, value: PeopleParameter)
    fun unset(keys: List<String>)
    fun getValue(key: String): PeopleParameter?
    fun clearCard()
    /**
     * When isForce is true and nothing has changed, the implementation sends the whole card.
     */
    fun generatePeopleEvent(isForce: Boolean)
    fun setOnClearedCard(action: () -> Unit)
    /**
     * Run once the changed keys reach the configured number of event params.
     */
    fun setOnFilledCustomParams(action: () -> Unit)
    fun removeInactiveUsers(users: List<User>)
}
