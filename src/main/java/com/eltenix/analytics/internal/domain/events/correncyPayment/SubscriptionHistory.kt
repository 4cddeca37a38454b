/*
 * Encodes a batch of subscription transactions as an "sbsr" event: the JSON objects go in order
 * into one array beside the session id, and no in-progress list is passed to eventJson.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson
import org.json.JSONArray
import org.json.JSONObject

internal data class SubscriptionHistory(val transactions: List<JSONObject>, val sessionId: Long) : IEncodable {
    override val code: String = "sbsr"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("transactions", JSONArray(transactions))
        put("sessionId", sessionId)
    }
}
