/*
 * Maps the single-data-column sdkTools row to and from SdkTools: getColumnsTypes and init read _id
 * and metadata, while toList and updateData carry metadata as a named param.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeString
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * The row of the sdkTools table.
 */
data class SdkTools(
    var metadata: String = "[]",
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("metadata", ColumnTypeString)
        )

        /**
         * metadata is declared ColumnTypeString, so init casts to SqlValue.String. The "[]"
         * default applies only to instances built in code.
         */
        fun init(records: SelectRecords): DbModel = SdkTools(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            metadata = (records.getEventValue("metadata") as SqlValue.String).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    override fun toList(): List<EventParam> = listOf(
        EventParam("metadata", SqlValue.String(metadata))
    )

    /**
     * Without a metadata param, the current text is kept, and a param of another variant throws
     * ClassCastException.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("metadata")?.let { metadata = (it.value as SqlValue.String).string }
    }
}
