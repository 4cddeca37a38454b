/*
 * Records and checks which currency payments and auto purchases the current project has already
 * marked, keyed by order id, using two storage tables. Each check selects the rows whose projectId
 * and orderId both match and is true when any row comes back. Each mark inserts a new row with the
 * project id and order id, without first checking for an existing one.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.autoPurchases.AutoPurchasesMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * The project's order ids already sent: payments in paymentMarks, auto purchases in autoPurchasesMarks.
 */
internal class PurchasesService(
    private val storage: IStorage,
    private val projectService: IProjectService
) : IPurchasesService {
    override fun isCurrencyPaymentMarked(orderId: String): Boolean =
        isMarked(PAYMENT_MARKS, PaymentMark.getColumnsTypes(), orderId)

    override fun markCurrencyPayment(orderId: String) {
        storage.insert(PAYMENT_MARKS, PaymentMark(projectService.projectId, orderId))
    }

    override fun isAutoPaymentMarked(orderId: String): Boolean =
        isMarked(AUTO_PURCHASES_MARKS, AutoPurchasesMark.getColumnsTypes(), orderId)

    override fun markAutoPayment(orderId: String) {
        storage.insert(AUTO_PURCHASES_MARKS, AutoPurchasesMark(projectService.projectId, orderId))
    }

    /**
     * projectId is read on every call, so a change of project is picked up without recreating the
     * service.
     */
    private fun isMarked(table: String, columns: List<SelectParameter>, orderId: String): Boolean = storage.select(
        table, columns, listOf(EventParam("projectId", SqlValue.Long(projectService.projectId)), EventParam("orderId", SqlValue.String(orderId)))
    ).isNotEmpty()

    private companion object {
        const val PAYMENT_MARKS = "paymentMarks"
        const val AUTO_PURCHASES_MARKS = "autoPurchasesMarks"
    }
}
