package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.getValue

/**
 * The user card: each change goes to the people service, which keeps the card and makes the
 * people event of its changes.
 */
internal class PeopleLogic(servicesFactory: IServicesFactory) : IPeopleLogic {
    private val peopleService = servicesFactory.peopleService

    override fun setValue(key: String, value: PeopleParameter) {
        peopleService.setValue(key, value)
    }

    override fun increment(key: String, value: PeopleParameter) {
        peopleService.increment(key, value)
    }

    override fun unset(keys: List<String>) {
        peopleService.unset(keys)
    }

    override fun clearUser() {
        peopleService.clearCard()
    }

    override fun getValue(key: String, result: (Any?) -> Unit) {
        result(peopleService.getValue(key)?.getValue())
    }

    /**
     * The card's callbacks send what they produce, so the analytics logic, which sends, sets them.
     */
    override fun prepareCallBacks() {
    }
}
