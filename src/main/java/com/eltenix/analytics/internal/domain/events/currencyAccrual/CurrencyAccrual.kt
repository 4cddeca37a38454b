package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson
import org.json.JSONObject

/**
 * timestamp is a var: accruals saved for another user are sent with the time they were created.
 */
internal data class CurrencyAccrual(
    val level: Int,
    val bought: Map<String, Map<String, Long>>?,
    val earned: Map<String, Map<String, Long>>?,
    val sessionId: Long
) : IEncodable {
    override val code: String = "ca"
    var timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("level", level)
        putOpt("bought", bought?.let { JSONObject(it) })
        putOpt("earned", earned?.let { JSONObject(it) })
        put("sessionId", sessionId)
    }
}
