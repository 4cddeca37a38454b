/*
 * Encodes an in-game purchase paid with virtual currencies as a "vp" event, with the time taken at
 * construction.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson
import org.json.JSONObject

internal data class VirtualCurrencyPayment(
    val level: Int,
    val sessionId: Long,
    val amount: Int,
    val spentCurrencies: Map<String, Long>,
    val purchaseType: String,
    val purchaseId: String,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "vp"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        put("level", level)
        put("sessionId", sessionId)
        put("amount", amount)
        // Each spent currency becomes a key of a nested object, for example {"gold": 5, "gems":
        // 1}.
        put("spentCurrencies", JSONObject(spentCurrencies))
        put("purchaseType", purchaseType)
        put("purchaseId", purchaseId)
    }
}
