/*
 * Converts a paymentMarks row to and from the storage layer's typed values. The companion lists
 * the columns and rebuilds a mark from a selected row, while the instance supplies values for
 * writing and merges named updates.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the paymentMarks table: an order already reported.
 */
data class PaymentMark(
    var projectId: Long = -1,
    var orderId: String? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("projectId", ColumnTypeLong),
            SelectParameter("orderId", ColumnTypeStringOrNull)
        )

        /**
         * The casts follow getColumnsTypes: a value of another SqlValue subtype throws
         * ClassCastException, and a null orderId stays null.
         */
        fun init(records: SelectRecords): DbModel = PaymentMark(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            projectId = (records.getEventValue("projectId") as SqlValue.Long).aLong,
            orderId = (records.getEventValue("orderId") as SqlValue.StringOrNull).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * Only projectId and orderId are written; _id is read but never part of this list.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", SqlValue.Long(projectId)),
        EventParam("orderId", SqlValue.StringOrNull(orderId))
    )

    /**
     * Names missing from the list keep their values; for example, updating with projectId 4 alone
     * changes only projectId.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("orderId")?.let { orderId = (it.value as SqlValue.StringOrNull).string }
    }
}
