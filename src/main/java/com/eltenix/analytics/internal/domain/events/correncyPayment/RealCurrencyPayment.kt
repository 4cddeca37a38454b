/*
 * Encodes a real-money payment as an "rp" event and defines putPayment, which writes the six
 * payment fields into a JSON object. The auto-purchase and subscription events reuse it, so all of
 * them share the same key names for these fields.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson
import org.json.JSONObject

internal data class RealCurrencyPayment(
    val sessionId: Long,
    val level: Int,
    val price: Double,
    val orderId: String,
    val productId: String,
    val currencyCode: String,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "rp"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        putPayment(sessionId, level, price, orderId, productId, currencyCode)
    }
}

/**
 * The fields that real-currency, subscription and automatically tracked payments share.
 */
internal fun JSONObject.putPayment(
    sessionId: Long,
    level: Int,
    price: Double,
    orderId: String,
    productId: String,
    currencyCode: String
) {
    // A caller's own fields must use other keys, because JSONObject.put replaces any value already
    // stored under a key.
    put("sessionId", sessionId)
    put("level", level)
    put("price", price)
    put("orderId", orderId)
    put("productId", productId)
    put("currencyCode", currencyCode)
}
