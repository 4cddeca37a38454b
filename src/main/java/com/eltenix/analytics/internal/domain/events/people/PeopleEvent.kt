package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

/**
 * The changes of a user's card: the changed keys with their values (null for an unset key), or,
 * when cleared, that the whole card was cleared.
 */
internal data class PeopleEvent(
    val values: Map<String, PeopleParameter>,
    val cleared: Boolean = false
) : IEncodable {
    override val code: String = "pl"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        if (cleared) put("cleared", true) else put("values", values.toMutableMap().jsonForSending())
    }
}
