/*
 * Encodes an app-defined event as a "ce" event: its name, level and session, plus the parameters
 * map turned into a nested JSON object, stamped at construction.
 */
package com.eltenix.analytics.internal.domain.events.customEvent

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson
import org.json.JSONObject

internal data class CustomEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val parameters: Map<String, Any>,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "ce"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        put("level", level)
        put("sessionId", sessionId)
        put("name", name)
        put("parameters", JSONObject(parameters))
    }
}
