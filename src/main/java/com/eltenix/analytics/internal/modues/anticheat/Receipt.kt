package com.eltenix.analytics.internal.modues.anticheat

import org.json.JSONObject

/**
 * A purchase receipt to verify, as the store gave it.
 */
internal data class Receipt(val productId: String, val transactionId: String, val receiptData: String) {
    fun toJson(): String = JSONObject()
        .put("productId", productId)
        .put("transactionId", transactionId)
        .put("receiptData", receiptData)
        .toString()
}
