/*
 * Describes one automatically tracked store purchase as an event and encodes it under code "ap".
 * putPayment writes the fields it shares with the other payment events, and then the purchase
 * token and autoPaymentType are added. The timestamp is fixed when the object is built, so reading
 * json later or twice gives the same time.
 */
package com.eltenix.analytics.internal.domain.events.autoPurchases

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.correncyPayment.putPayment
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class AutoPurchase(
    val sessionId: Long,
    val level: Int,
    val price: Double,
    val orderId: String,
    val productId: String,
    val purchaseToken: String,
    val currencyCode: String,
    val autoPaymentType: Int,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "ap"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        putPayment(sessionId, level, price, orderId, productId, currencyCode)
        put("purchaseToken", purchaseToken)
        put("autoPaymentType", autoPaymentType)
    }
}
