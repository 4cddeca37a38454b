/*
 * Maps one elteNixUuid row to an ElteNixUuid and back: getColumnsTypes tells a select which
 * columns to read and with what types, init builds the object from the selected record, and toList
 * and updateData carry the uuid as named params.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the elteNixUuid table.
 */
data class ElteNixUuid(
    var uuid: String? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        /**
         * Each cast in init expects the SqlValue variant declared here, so a nullable uuid must be
         * read as StringOrNull.
         */
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("uuid", ColumnTypeStringOrNull)
        )

        fun init(records: SelectRecords): DbModel = ElteNixUuid(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            uuid = (records.getEventValue("uuid") as SqlValue.StringOrNull).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * _id is left out, so the written params never carry idKey, which comes only from init or the
     * constructor.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("uuid", SqlValue.StringOrNull(uuid))
    )

    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("uuid")?.let { uuid = (it.value as SqlValue.StringOrNull).string }
    }
}
