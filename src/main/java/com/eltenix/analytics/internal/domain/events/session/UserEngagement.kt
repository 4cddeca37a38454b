/*
 * Encodes the engagement time measured for a session as a "ue" event with the level and the
 * in-progress list; its timestamp is taken when the object is built.
 */
package com.eltenix.analytics.internal.domain.events.session

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class UserEngagement(
    val sessionId: Long,
    val level: Int,
    val engagementTime: Long,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "ue"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        put("sessionId", sessionId)
        put("level", level)
        put("engagementTime", engagementTime)
    }
}
