/*
 * Encodes a finished progression as a "pe" event. Its outcome is nested under "parameters", and
 * the spent and earned amounts become objects built from their maps.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson
import org.json.JSONObject

internal data class ProgressionEvent(
    val sessionId: Long,
    val level: Int,
    val name: String,
    val parameters: ProgressionParameter,
    val spent: Map<String, Long>?,
    val earned: Map<String, Long>?
) : IEncodable {
    override val code: String = "pe"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("sessionId", sessionId)
        put("level", level)
        put("name", name)
        // putOpt skips null values, so duration, difficulty and source appear only when set, while
        // successfulCompletion is always written.
        put("parameters", JSONObject().apply {
            put("successfulCompletion", parameters.successfulCompletion)
            putOpt("duration", parameters.duration)
            putOpt("difficulty", parameters.difficulty)
            putOpt("source", parameters.source)
        })
        // A null map leaves the key out entirely, while an empty map gives an empty object.
        putOpt("spent", spent?.let { JSONObject(it) })
        putOpt("earned", earned?.let { JSONObject(it) })
    }
}
