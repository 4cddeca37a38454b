/*
 * Encodes the start of a session as an "ss" event. startTime is the caller's value, while the
 * event timestamp is taken when the object is built, so the two can differ.
 */
package com.eltenix.analytics.internal.domain.events.session

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class SessionStart(
    val sessionId: Long,
    val startTime: Long,
    val level: Int,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "ss"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        put("sessionId", sessionId)
        put("startTime", startTime)
        put("level", level)
    }
}
