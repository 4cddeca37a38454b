/*
 * Encodes a received push as a "pr" event with the caller's timestamp; a null sessionId is left
 * out of the JSON.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class PushReceived(val timestamp: Long, val sessionId: Long?, val pushId: Int) : IEncodable {
    override val code: String = "pr"

    override val json get() = eventJson(code, timestamp) {
        putOpt("sessionId", sessionId)
        put("pushId", pushId)
    }
}
