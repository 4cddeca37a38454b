/*
 * Encodes a post to a social network as an "sp" event, carrying the network and the reason for
 * posting beside the level and session, stamped at construction.
 */
package com.eltenix.analytics.internal.domain.events.socialNetwork

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class SocialPost(
    val level: Int,
    val sessionId: Long,
    val network: String,
    val reason: String,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "sp"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        put("level", level)
        put("sessionId", sessionId)
        put("network", network)
        put("reason", reason)
    }
}
