/*
 * Builds the "ts" event, which records only whether tracking is allowed, with no session id.
 */
package com.eltenix.analytics.internal.domain.events

internal data class TrackingStatus(val trackingAllowed: Boolean) : IEncodable {
    override val code: String = "ts"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("trackingAllowed", trackingAllowed)
    }
}
