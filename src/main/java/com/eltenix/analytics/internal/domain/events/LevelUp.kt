/*
 * Builds the "lu" event: json writes level, session and balance, adds spent, earned and bought as
 * nested objects when they are set, and adds inProgressData when it is non-empty.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * spent, earned and bought are set only when the level rises by exactly one.
 */
internal data class LevelUp(
    val level: Int,
    val sessionId: Long,
    val balance: Map<String, Long>,
    val inProgressData: List<String>?
) : IEncodable {
    override val code: String = "lu"
    val timestamp: Long = System.currentTimeMillis()
    /**
     * These are body vars, so they are excluded from equals and copy and stay null until assigned.
     */
    var spent: Map<String, Long>? = null
    var earned: Map<String, Long>? = null
    var bought: Map<String, Long>? = null

    override val json get() = eventJson(code, timestamp, inProgressData) {
        put("level", level)
        put("sessionId", sessionId)
        put("balance", JSONObject(balance))
        putOpt("spent", spent?.let { JSONObject(it) })
        putOpt("earned", earned?.let { JSONObject(it) })
        putOpt("bought", bought?.let { JSONObject(it) })
    }
}
