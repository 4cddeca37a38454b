/*
 * Builds the "cb" event for a session, in which the balance map becomes a nested JSON object and
 * level is written as is.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

internal data class CurrentBalance(val sessionId: Long, val balance: Map<String, Long>, val level: Int) : IEncodable {
    override val code: String = "cb"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("sessionId", sessionId)
        put("balance", JSONObject(balance))
        put("level", level)
    }
}
