/*
 * Builds the "al" event: a session id plus the timestamp taken when the object is created.
 */
package com.eltenix.analytics.internal.domain.events

internal data class Alive(val sessionId: Long) : IEncodable {
    override val code: String = "al"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("sessionId", sessionId)
    }
}
