/*
 * Encodes a subscription payment as an "sbs" event. Its body adds only the fields putPayment
 * writes, next to what eventJson builds from code, timestamp and inProgress.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.eventJson

internal data class SubscriptionPayment(
    val sessionId: Long,
    val level: Int,
    val price: Double,
    val orderId: String,
    val productId: String,
    val currencyCode: String,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "sbs"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        putPayment(sessionId, level, price, orderId, productId, currencyCode)
    }
}
