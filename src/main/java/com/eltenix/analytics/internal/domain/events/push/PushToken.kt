/*
 * Encodes the push token, and whether pushes are allowed, as a "pt" event stamped at construction;
 * a null sessionId is left out of the JSON.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class PushToken(val token: String, val isAllowed: Boolean, val sessionId: Long?) : IEncodable {
    override val code: String = "pt"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("token", token)
        put("isAllowed", isAllowed)
        putOpt("sessionId", sessionId)
    }
}
