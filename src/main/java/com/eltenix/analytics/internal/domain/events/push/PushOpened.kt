/*
 * Encodes an opened push as a "po" event with the timestamp the caller passes. sessionId and
 * button are left out when null, and pushId is always written.
 */
package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class PushOpened(val timestamp: Long, val sessionId: Long?, val pushId: Int, val button: String?) : IEncodable {
    override val code: String = "po"

    override val json get() = eventJson(code, timestamp) {
        putOpt("sessionId", sessionId)
        put("pushId", pushId)
        putOpt("button", button)
    }
}
