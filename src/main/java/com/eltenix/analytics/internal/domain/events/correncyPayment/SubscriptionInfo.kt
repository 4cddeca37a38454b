/*
 * Converts a subscriptions row, a project id with a Boolean flag, between this object and the
 * storage layer's typed values. The companion describes the columns and rebuilds an object from a
 * selected row, while the instance returns the values to write and applies named changes.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeBoolean
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the subscriptions table.
 */
data class SubscriptionInfo(
    var projectId: Long = -1,
    var alreadySendRestoreEvent: Boolean = false,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("projectId", ColumnTypeLong),
            SelectParameter("alreadySendRestoreEvent", ColumnTypeBoolean)
        )

        /**
         * The flag is read as SqlValue.Boolean, matching ColumnTypeBoolean above; a value of
         * another type throws ClassCastException.
         */
        fun init(records: SelectRecords): DbModel = SubscriptionInfo(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            projectId = (records.getEventValue("projectId") as SqlValue.Long).aLong,
            alreadySendRestoreEvent = (records.getEventValue("alreadySendRestoreEvent") as SqlValue.Boolean).aBoolean
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * _id is left out of the written values; a new object keeps idKey -1 and
     * alreadySendRestoreEvent false until they are set.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", SqlValue.Long(projectId)),
        EventParam("alreadySendRestoreEvent", SqlValue.Boolean(alreadySendRestoreEvent))
    )

    /**
     * Each field changes only when its name is in the list; for example, a list holding
     * alreadySendRestoreEvent true sets the flag and keeps projectId.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("alreadySendRestoreEvent")?.let { alreadySendRestoreEvent = (it.value as SqlValue.Boolean).aBoolean }
    }
}
