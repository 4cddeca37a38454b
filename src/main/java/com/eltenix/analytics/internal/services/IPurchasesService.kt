package com.eltenix.analytics.internal.services

/**
 * Order ids already sent as payments or as auto purchases.
 */
internal interface IPurchasesService {
    fun isCurrencyPaymentMarked(orderId: String): Boolean
    fun markCurrencyPayment(orderId: String)
    fun isAutoPaymentMarked(orderId: String): Boolean
    fun markAutoPayment(orderId: String)
}
