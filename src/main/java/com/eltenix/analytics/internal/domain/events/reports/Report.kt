/*
 * Converts a reports row between this object and the storage layer's typed values. The companion
 * declares the columns and rebuilds a report from a row, while the instance returns the values to
 * write and merges named updates.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeString
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the reports table: one report waiting to be sent.
 */
data class Report(
    var userId: Long = -1,
    var packagesJson: String? = null,
    var uuid: String = "{}",
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("userId", ColumnTypeLong),
            SelectParameter("packagesJson", ColumnTypeStringOrNull),
            SelectParameter("uuid", ColumnTypeString)
        )

        /**
         * packagesJson may be null in the row, but uuid is read as a non-null string. A value of
         * any other SqlValue type throws ClassCastException.
         */
        fun init(records: SelectRecords): DbModel = Report(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            userId = (records.getEventValue("userId") as SqlValue.Long).aLong,
            packagesJson = (records.getEventValue("packagesJson") as SqlValue.StringOrNull).string,
            uuid = (records.getEventValue("uuid") as SqlValue.String).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * _id is not written; a new report keeps idKey -1 until it is set.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.Long(userId)),
        EventParam("packagesJson", SqlValue.StringOrNull(packagesJson)),
        EventParam("uuid", SqlValue.String(uuid))
    )

    /**
     * Only names present in the list change. For example, a packagesJson of null clears that field
     * while userId and uuid stay.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("packagesJson")?.let { packagesJson = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("uuid")?.let { uuid = (it.value as SqlValue.String).string }
    }
}
